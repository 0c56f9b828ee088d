/*
 * Tests EffectParser.parse, which turns a script of "@name args" sections into an EffectChain of
 * filters, and EffectParser.parseConfig. The tests cover section order, percent arguments scaled
 * to fractions, and the dropping of unknown sections or sections with the wrong number of
 * arguments. They also cover cached results when the second argument is true, curve sections
 * merged into one table, and a null result for missing or non-numeric config.
 */
package app.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.gl.param.FloatParam;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectParserTest {

    /**
     * Reads the float value of the index-th parameter; throws ClassCastException if that parameter
     * is not a FloatParam.
     */
    private static float floatParam(ShaderProgram program, int index) {
        return ((FloatParam) program.params[index].param).value;
    }

    @Test
    public void parsesSectionsInOrderAndScalesPercents() {
        // "sat 150" becomes 1.5 in the first filter. The pixblend section takes a mode, a colour
        // and a percent, and its percent 75 lands in parameter 1 as 0.75.
        EffectChain chain = new EffectParser().parse("@adjust sat 150 @pixblend overlay ff0000 75", false);
        assertEquals(2, chain.filters.size());
        assertEquals(1.5f, floatParam(chain.filters.get(0), 0), 1e-6);
        BlendFilter blend = (BlendFilter) chain.filters.get(1);
        assertEquals("overlay", blend.mode);
        assertEquals(0.75f, floatParam(blend, 1), 1e-6);
    }

    @Test
    public void dropsUnknownSectionsAndWrongArgumentCounts() {
        // "@blur 3" is not a known section, and "@pixblend overlay ff0000" lacks its percent, so
        // both are dropped. Only "@sat 50" survives, as 0.5.
        EffectChain chain = new EffectParser().parse("@blur 3 @pixblend overlay ff0000 @sat 50", false);
        assertEquals(1, chain.filters.size());
        assertEquals(0.5f, floatParam(chain.filters.get(0), 0), 1e-6);
    }

    @Test
    public void cachedScriptComesBackAsCopiesSharingParameters() {
        // The script is padded with spaces while the second parse and the cache removal use "@sat
        // 20", so the cache key is the trimmed script.
        String script = "  @sat 20  ";
        EffectChain first = new EffectParser().parse(script, true);
        EffectChain second = new EffectParser().parse("@sat 20", true);
        // The cache hands out a new filter object each time, but its params array is the same
        // instance.
        assertNotSame(first.filters.get(0), second.filters.get(0));
        assertSame(first.filters.get(0).params, second.filters.get(0).params);
        // Removes the entry so later tests in the same process don't get this cached chain.
        EffectParser.cache.remove("@sat 20");
    }

    @Test
    public void twoCurveSectionsComposeIntoOneTable() {
        // Both curves halve red: the composite maps full red to a quarter.
        EffectChain chain = new EffectParser().parse("@crv R(0, 0)(255, 128) @crv R(0, 0)(255, 128)", false);
        assertEquals(1, chain.filters.size());
        CurveFilter curve = (CurveFilter) chain.filters.get(0);
        // curveTable holds RGB triples per input level, so index 255*3 is red at full input. Each
        // curve maps 255 to 128 (about 0.5), and composed they give about 0.25.
        assertEquals(0.25f, curve.curveTable[255 * 3], 0.01f);
        assertEquals("green is untouched", 1f, curve.curveTable[255 * 3 + 1], 1e-6);
    }

    @Test
    public void aCurveSectionLeavesTheChannelsItDoesNotNameAsTheyWere() {
        CurveFilter curve = (CurveFilter) new EffectParser()
                .parse("@crv R(0, 0)(255, 128) @crv G(0, 0)(255, 128)", false).filters.get(0);
        // The G curve leaves red as the first section set it, and the R curve leaves green as the
        // second section set it, so each ends near 0.5.
        assertEquals("red is halved once", 0.5f, curve.curveTable[255 * 3], 0.01f);
        assertEquals(0.5f, curve.curveTable[255 * 3 + 1], 0.01f);
    }

    @Test
    public void configWithEmptyTextOrBadNumbersGivesNoChain() {
        // A null config gives null. "@sat abc" also gives null because its argument is not a
        // number.
        assertNull(EffectParser.parseConfig(null));
        assertNull(EffectParser.parseConfig(new FilterConfig() {
            @Override
            public String config() {
                return "@sat abc";
            }

            @Override
            public int getIntensity() {
                return 100;
            }
        }));
    }
}
