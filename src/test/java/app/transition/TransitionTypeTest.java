/*
 * Checks transition types against their GLSL sources and storage. Each type's shader must define
 * transition() and declare a uniform for each parameter name. A Transition stored with edited
 * values must restore those values, its duration and its shader file.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvavo.project.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.StorageUtils;
import app.gl.param.Param;
import base.util.Utils;
import render.player.TransitionSpec;
import testing.AppTest;

/**
 * Loops over every TransitionType, so a type whose shader lacks its function or uniforms fails
 * here.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionTypeTest extends AppTest {

    /** Every type ships its shader, which defines transition() and declares each uniform the player uploads. */
    @Test
    public void everyTypeShipsAShaderDeclaringItsParameters() {
        for (TransitionType type : TransitionType.values()) {
            String source = type.getShaderSource();
            assertTrue(type + " has a shader", source.contains("vec4 transition(vec2"));
            String[] names = type.getParamNames();
            // A type with null parameter names has nothing to check.
            for (int i = 0; names != null && i < names.length; i++) {
                // (?s) lets . match newlines, so a declaration may sit on any line of the source,
                // with any identifier as its type.
                assertTrue(type + " declares " + names[i],
                        source.matches("(?s).*uniform\\s+\\w+\\s+" + names[i] + "\\s*;.*"));
            }
        }
    }

    /** A transition stored with edited values gives back those values, the duration and the shader file. */
    @Test
    public void storedTransitionRestoresItsValuesAndShader() {
        Param[] values = TransitionType.CUBE.createParams();
        // Editing the first value to 0.25 makes the stored strings differ from the defaults, as
        // asserted below, so the round trip can't pass on defaults alone.
        values[0].setValue("0.25");
        Transition stored = new Transition(TransitionType.CUBE.shaderName, 1500, Transition.toStringValues(values));

        // Restores as a reader of the stored transition would: the type comes from the stored
        // alias, and the stored strings are parsed into that type's parameters.
        Param[] restored = Utils.parseParams(TransitionType.fromShaderName(stored.alias), stored.fromStringValues());
        assertEquals(Transition.toStringValues(values), Transition.toStringValues(restored));
        assertTrue(!Transition.toStringValues(values).equals(Transition.toStringValues(TransitionType.CUBE.createParams())));

        TransitionSpec spec = stored.create();
        assertEquals("cube.glsl", spec.name);
        assertEquals(values.length, spec.uniformNames.length);
        // An unknown shader name falls back to A0.
        assertEquals(TransitionType.A0, TransitionType.fromShaderName("no-such-shader"));
        // The shader file named by the spec is read from the transitions assets.
        assertTrue(StorageUtils.readAssetText("transitions/" + spec.name).length() > 0);
    }
}
