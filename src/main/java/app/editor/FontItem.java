package app.editor;

import app.effect.EffectChain;
import app.effect.EffectParser;
import app.effect.EffectType;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FontItem {
    public EffectType source;
    public String fontName;
    public FontItem(EffectType e) {
        source = e;
        fontName = e.name();
    }

    /**
     * Parses the definition on every call. A null source returns null, and a parse failure returns
     * null after the exception is recorded.
     */
    public EffectChain loadFont() {
        EffectChain chain = null;
        if (source != null) {
            EffectParser parser = new EffectParser();
            String definition = source.definition;
            try {
                chain = parser.parse(definition, false);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return chain;
    }

}
