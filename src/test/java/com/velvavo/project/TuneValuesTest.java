package com.velvavo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.AdjustmentType;
import testing.AppTest;

@RunWith(RobolectricTestRunner.class)
public class TuneValuesTest extends AppTest {

    /** Each slider of the tune panel writes its own value, which a copy keeps and the defaults lack. */
    @Test
    public void eachAdjustmentHasItsOwnValue() {
        for (AdjustmentType tool : AdjustmentType.values()) {
            TuneValues values = new TuneValues();
            values.setValue(tool, tool.maxValue - 7);
            for (AdjustmentType other : AdjustmentType.values()) {
                if (other != tool) {
                    assertEquals(tool + " leaves " + other, new TuneValues().getValue(other), values.getValue(other), 0);
                }
            }
            TuneValues copy = values.cloneA();
            assertEquals(tool.maxValue - 7, copy.getValue(tool), 0);
            assertTrue(TuneValues.identical(values, copy));
            assertFalse(tool.toString(), TuneValues.identical(values, new TuneValues()));
        }
    }

    @Test
    public void tintColoursCount() {
        TuneValues values = new TuneValues();
        values.setTintShadowColor(0xFF00FF00);
        assertFalse(TuneValues.identical(values, new TuneValues()));
        assertFalse(TuneValues.identical(values, null));
        assertTrue(TuneValues.identical(null, null));
    }
}
