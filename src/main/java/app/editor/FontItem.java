package app.editor;

import app.effect.EffectChain;
import app.effect.EffectParser;
import app.effect.EffectPreset;

import d.e.b.d.w.v;

public class FontItem {
    public EffectPreset source;
    public String fontName;
    public FontItem(EffectPreset e) {
        source = e;
        fontName = e.name();
    }

    /**
     * Parses the definition on every call. A null source returns null, and a parse failure returns
     * null after the exception is passed to v.a.
     */
    public EffectChain loadFont() {
        EffectChain chain = null;
        if (source != null) {
            EffectParser parser = new EffectParser();
            String definition = source.definition;
            try {
                chain = parser.parse(definition, false);
            } catch (Exception e) {
                v.a(e);
            }
        }
        return chain;
    }

}
