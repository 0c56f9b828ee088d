/*
 * Turns a text effect description into an EffectChain of GPU shader passes. parseConfig wraps
 * parse, reports any exception to Crashlytics and applies the config's intensity. parse first
 * checks the static cache, keyed by the trimmed text. On a miss it walks the characters with one
 * shared cursor: it reads an optional leading #tag, then sections that each start with '@', a name
 * and whitespace-separated arguments. Each known name builds a ShaderProgram or subclass, fills
 * its NamedParam array from the arguments and appends it to chain in text order. All crv sections
 * fold their control points, extracted by parsePoints, into the single CurveFilter held in curve.
 */
package app.effect;

import android.text.TextUtils;

import app.gl.param.FloatParam;
import app.gl.param.ArrayParam.ColorParam;
import app.gl.param.ArrayParam.RgbColorParam;
import app.gl.param.ArrayParam.Vec2Param;
import app.gl.param.ArrayParam.Vec3Param;
import app.util.StringBuilders;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps per-instance parse state in curve and chain. parse replaces chain on each uncached call,
 * while curve survives between calls on the same instance. parseConfig creates a new instance for
 * every call.
 */
public class EffectParser {
    /**
     * Static, so one map is shared by every parser instance. Keys are trimmed config strings and
     * values are the chains first built for them. Entries are added only when parse runs with
     * cacheOptions true, and nothing in this class removes them.
     */
    public static HashMap<String, EffectChain> cache = new HashMap<>();
    /**
     * Created by the first crv section a parse handles and added to chain at that moment. Later
     * crv sections compose into this same filter instead of adding another. It is not cleared at
     * the start of parse.
     */
    public CurveFilter curve;
    /**
     * The chain under construction. Each uncached parse replaces it with a new EffectChain and
     * returns it at the end.
     */
    public EffectChain chain;


    /**
     * Returns null when config is null, when its text is empty, or when parsing throws; the
     * exception is reported to Crashlytics. Intensity is set only on a non-null chain.
     */
    public static EffectChain parseConfig(FilterConfig config){
        EffectChain ecs = null;
        if (config != null && !TextUtils.isEmpty(config.config())) {
            EffectParser parser = new EffectParser();
            String configStr = config.config();
            try {
                // Passing true stores the result in the static cache under the trimmed text, so a
                // repeated config string is later served by the copy path in parse.
                ecs = parser.parse(configStr, true);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // parse never returns null itself, so ecs is still null here only when parse threw.
            if(ecs != null) {
                ecs.setIntensity(config.getIntensity());
            }
        }
        return ecs;
    }

    public final EffectChain parse(String config, boolean cacheOptions) {
        // Trimming removes leading and trailing whitespace from both the cache key and the '#'
        // check at index 0. A null config throws NullPointerException here.
        config = config.trim();

        // A cached chain is handed out as a copy that shares the parameters
        EffectChain ec = cache.get(config);
        // The first parse of a text stores and returns chain itself; only later hits receive these
        // copies. Their filters come from sp.copy() but keep the very same params arrays. A
        // parameter changed through one chain therefore shows in every chain built from that cache
        // entry.
        if(null != ec) {
            EffectChain rc = new EffectChain();
            rc.useParams = ec.useParams;
            for (ShaderProgram sp : ec.filters) {
                ShaderProgram nsp = sp.copy();
                nsp.params = sp.params;
                rc.filters.add(nsp);
            }
            return rc;
        }



        // A fresh chain for this text. Every case below appends to it through the field.
        chain = new EffectChain();
        char[] cs = config.toCharArray();
        int length = cs.length;

        // The single read position. Each scanning loop below advances curIndex[0], and the crv
        // case adds the length it consumed.
        int[] curIndex = new int[]{0};

        // A leading '#' starts one tag that runs to the first Unicode space character. Only
        // 'unpack' has an effect, setting useParams; any other tag is read and dropped. For
        // '#unpack @sat 50' the tag is 'unpack' and scanning resumes at the space.
        if(curIndex[0] < length && cs[curIndex[0]] == '#'){
            curIndex[0]++;
            StringBuilder tag = new StringBuilder();
            while (curIndex[0] < length && !Character.isSpaceChar(cs[curIndex[0]])){
                tag.append(cs[curIndex[0]++]);
            }
            if("unpack".equals(tag.toString())){
                chain.useParams = true;
            }
        }

        // Each pass handles one section: skip to the next '@', skip the '@' run and blanks, read
        // the name, then read its arguments. Any text before the first '@' (after the tag) is
        // skipped.
        while (curIndex[0] < length) {
            while (curIndex[0] < length && cs[curIndex[0]] != '@'){
                curIndex[0]++;
            }

            // Consecutive '@' characters and the spaces or tabs after them are all skipped, so '@@
            // sat 50' yields the name 'sat'.
            while (curIndex[0] < length &&
                    (cs[curIndex[0]] == '@' || cs[curIndex[0]] == ' ' || cs[curIndex[0]] == '\t')){
                curIndex[0]++;
            }

            StringBuilder name = new StringBuilder();
            // The name ends at the first Unicode space character. Character.isSpaceChar does not
            // match tabs or line breaks, so they become part of the name, which then matches no
            // case.
            while (curIndex[0] < length && !Character.isSpaceChar(cs[curIndex[0]])){
                name.append(cs[curIndex[0]++]);
            }

            // Every effect except "crv" takes whitespace separated arguments up to the next '@'
            String[] params = null;
            // crv is excluded because its case scans the raw characters itself; its params stay
            // null.
            if(!"crv".equals(name.toString())) {
                int step = 0;
                // step counts characters from the cursor up to the next '@' or the end, so the
                // section holds only this effect's arguments.
                while (curIndex[0] + step < cs.length && cs[curIndex[0] + step] != '@') {
                    step++;
                }
                // Example: for '@adjust sat 150 @sat 80' the cursor sits on the space after
                // 'adjust', step covers ' sat 150 ', and section becomes 'sat 150'.
                String section = step == 0? "" : new String(cs, curIndex[0], step).trim();

                if(!TextUtils.isEmpty(section)) {
                    // The cursor advances by the trimmed length, which can leave it short of the
                    // '@' when blanks were trimmed. The skip-to-'@' loop at the top of the next
                    // pass covers that remainder.
                    curIndex[0] += section.length();
                    // Splits on runs of whitespace as a regex, so 'sat 150' gives ['sat', '150'].
                    params = TextUtils.split(section, "\\s+");
                }

                // An effect with no arguments adds nothing. continue resumes the outer loop, whose
                // first scan moves on to the next '@'.
                if(null == params) {
                    continue;
                }
            }

            // With no default branch, an unrecognised name only advances the cursor.
            switch (name.toString()) {
                case "crv": {
                    int length1 = cs.length;
                    int bound = 0;
                    // Each array holds the start and end offsets, relative to the cursor, of one
                    // channel's point list; -1 means not seen. temp points at the channel whose
                    // list is still open, so the next channel letter closes it.
                    int[] r = new int[] {-1,-1}, g = new int[]{-1,-1}, b = new int[]{-1,-1};
                    int[] temp = null;
                    // Find where the point lists of each channel start and end; "RGB" sets all three channels
                    while ((curIndex[0] + bound) < length1 && cs[curIndex[0] + bound] != '@') {
                        switch (cs[curIndex[0] + bound]) {
                            // Example: in ' R(0,0)G(0,10)' the 'R' sets r[0] = 1; the 'G' at
                            // offset 7 then sets r[1] = 7 and opens g.
                            case 'R':
                            case 'r':
                                r[0] = bound;
                                if (null != temp) {
                                    temp[1] = bound;
                                }
                                // An 'R' followed by 'G' and 'B' starts one list shared by all
                                // three channels and leaves none open. Their ends stay -1 and
                                // later default to bound; in ' RGB(0,0)(255,255)' all three starts
                                // are 1.
                                if (cs[curIndex[0] + bound + 1] == 'G' && cs[curIndex[0] + bound + 2] == 'B') {
                                    g[0] = bound;
                                    b[0] = bound;
                                    bound++;
                                    bound++;
                                    temp = null;
                                } else {
                                    temp = r;
                                }
                                break;
                            case 'G':
                            case 'g':
                                g[0] = bound;
                                if (null != temp) {
                                    temp[1] = bound;
                                }
                                temp = g;
                                break;
                            case 'B':
                            case 'b':
                                b[0] = bound;
                                if (null != temp) {
                                    temp[1] = bound;
                                }
                                temp = b;
                                break;
                        }
                        bound++;
                    }
                    // bound is 0 when the cursor already sits on '@' or at the end, as in '@crv'
                    // with nothing after it. No curve is built or changed then.
                    if (bound == 0) {
                        break;
                    }
                    // corve is the whole crv section, and the offsets in r, g and b index into it.
                    String corve = new String(cs, curIndex[0], bound);
                    // A point is '(x,y)' with unsigned integers and optional whitespace after the
                    // comma. Signs, decimals, or spaces before the comma or inside the parentheses
                    // do not match, so such points are ignored.
                    Pattern p = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");
                    // A channel that no later letter closed reads to the end of the section.
                    // Example: ' R(0,0)(255,128)' gives bound 16, r = {1, -1} and rp = {0, 0, 1.0,
                    // 0.50196}.
                    float[] rp = parsePoints(p, corve, r[0], r[1] == -1 ? bound : r[1]);
                    float[] gp = parsePoints(p, corve, g[0], g[1] == -1 ? bound : g[1]);
                    float[] bp = parsePoints(p, corve, b[0], b[1] == -1 ? bound : b[1]);
                    // Only the first crv section creates the filter and adds it to the chain, so
                    // its place in chain.filters is where that section appeared. Later sections
                    // update it in place.
                    if (curve == null) {
                        curve = new CurveFilter();
                        chain.filters.add(curve);
                    }
                    // curveSamples gets a copy of the table as it stood before this section, so
                    // the loop below can compose the new curve onto the old one. The loop reads
                    // both arrays as 256 entries of interleaved R, G and B, at index 3 * i +
                    // channel.
                    System.arraycopy(curve.curveTable, 0, curve.curveSamples, 0, curve.curveTable.length);
                    if (null != rp) {
                        // A channel needs at least two points (four floats) before computeSpline
                        // runs for it. With fewer, both this call and the composition loop skip
                        // that channel, so it stays as it was.
                        if(rp.length >= 4){
                            curve.computeSpline(rp, 0);
                        }
                    }
                    if (null != gp) {
                        if(gp.length >= 4) {
                            curve.computeSpline(gp, 1);
                        }
                    }
                    if (null != bp) {
                        if(bp.length >= 4){
                            curve.computeSpline(bp, 2);
                        }
                    }
                    // Compose the new curve with the previous table
                    float[] p1 = curve.curveSamples;
                    float[] pt = curve.curveTable;
                    int index;
                    for (int i = 0; i < 256; i++) {
                        index = i * 3;
                        // Each old sample in 0..1 is scaled by 255, clamped to 0..255 and
                        // truncated to choose an entry of curveTable as it stands after
                        // computeSpline. Example: an old red value of 0.5 gives 127.5, then index
                        // 127, so p1[index] becomes pt[381].
                        if (null != rp && rp.length >= 4) p1[index] = pt[3 * ((int) Math.max(0f, Math.min(255f, p1[index] * 255f)))];
                        if (null != gp && gp.length >= 4) p1[index + 1] = pt[3 * ((int) Math.max(0f, Math.min(255f, p1[index + 1] * 255f))) + 1];
                        if (null != bp && bp.length >= 4) p1[index + 2] = pt[3 * ((int) Math.max(0f, Math.min(255f, p1[index + 2] * 255f))) + 2];
                    }
                    // The composed result replaces curveTable, so a later crv section in the same
                    // text composes on top of this one.
                    System.arraycopy(p1, 0, pt, 0, p1.length);
                    // Moves the cursor to the next '@' or the end, because bound counted every
                    // character up to there.
                    curIndex[0] += bound;
                    break;
                }
                case "adjust": {
                    // Only the 'sat' sub-command is handled; any other adjust argument adds
                    // nothing. The second argument is a percentage, so 150 becomes 1.5.
                    if("sat".equals(params[0])) {
                        // mix(vec3(lum), src.rgb, intensity) interpolates from grey (the mean of
                        // the largest and smallest channel) to the source. 0 gives grey and 1 the
                        // original; values above 1 push colours further from grey.
                        String frag = "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "uniform float intensity;\n" +
                                "void main()\n" +
                                "{\n" +
                                "vec4 src = texture2D(sTexture, vTextureCoord);\n" +
                                "float lum = (max(max(src.r, src.g),src.b) + min(min(src.r, src.g), src.b)) / 2.0;\n" +
                                "gl_FragColor = vec4(mix(vec3(lum), src.rgb, intensity), src.a);\n" +
                                "}";

                        ShaderProgram saturation = new ShaderProgram(frag);
                        saturation.params = new NamedParam[]{
                                new NamedParam("intensity", new FloatParam(Float.parseFloat(params[1]) / 100f)),
                        };
                        chain.filters.add(saturation);
                    }
                    break;
                }
                case "vigblend": {
                    // Arguments by position: 0 goes to the VignetteFilter constructor, 1 is a hex
                    // colour without '#', 2 is a percentage intensity, 3 and 4 are the vignette
                    // pair, 5 and 6 the centre pair. Fewer than seven arguments throws.
                    ShaderProgram block = new VignetteFilter(params[0]);
                    block.params = new NamedParam[]{
                            new NamedParam("blendColor", new ColorParam(StringBuilders.of("#").append(params[1]).toString())),
                            new NamedParam("intensity", new FloatParam(Float.parseFloat(params[2]) / 100f)),
                            new NamedParam("vignette", params[3], params[4]),
                            new NamedParam("vignetteCenter", params[5], params[6])
                    };
                    chain.filters.add(block);
                    break;
                }
                // Same shader as 'adjust sat', but the percentage is the first argument: '@sat 80'
                // gives intensity 0.8.
                case "sat": {
                    String frag = "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "varying vec2 vTextureCoord;\n" +
                            "uniform samplerExternalOES sTexture;\n" +
                            "uniform float intensity;\n" +
                            "void main()\n" +
                            "{\n" +
                            "vec4 src = texture2D(sTexture, vTextureCoord);\n" +
                            "float lum = (max(max(src.r, src.g),src.b) + min(min(src.r, src.g), src.b)) / 2.0;\n" +
                            "gl_FragColor = vec4(mix(vec3(lum), src.rgb, intensity), src.a);\n" +
                            "}";

                    ShaderProgram saturation = new ShaderProgram(frag);
                    saturation.params = new NamedParam[]{
                            new NamedParam("intensity", new FloatParam(Float.parseFloat(params[0]) / 100f)),
                    };
                    chain.filters.add(saturation);
                    break;
                }
                case "pixblend": {
                    // Expects exactly three arguments: the BlendFilter argument, a hex colour
                    // without '#', and an integer percentage. Any other count skips the effect.
                    if(params.length != 3) {
                        break;
                    }
                    // Integer.parseInt is used, so '50' gives 0.5 but '50.5' throws
                    // NumberFormatException.
                    float offset = Integer.parseInt(params[2]) / 100f;
                    BlendFilter block = new BlendFilter(params[0]);
                    block.params = new NamedParam[]{
                            new NamedParam("blendColor", new ColorParam(StringBuilders.of("#").append(params[1]).toString())),
                            new NamedParam("intensity", new FloatParam(offset))
                    };
                    chain.filters.add(block);
                    break;
                }
                case "bfy": {
                    // Expects intensity, width and height; any other count skips the effect.
                    if(params.length != 3) {
                        break;
                    }

                    // imageStep is 1.5 texels in each direction, so a width of 720 gives 1.5 / 720
                    // ≈ 0.00208. Because this is float division, a width or height of 0 gives
                    // Infinity rather than an exception.
                    float w = Float.parseFloat(params[1]), h = Float.parseFloat(params[2]);
                    // Works on the green channel. The centre is weighted 24 and each of the 20
                    // ring samples 1, so dividing by 44 gives a weighted local average. dis = g -
                    // average + 0.5 is a high-pass value around 0.5, steepened five times by the
                    // same S-curve. result darkens where dis is high. The luma term (minus 0.3,
                    // clamped, raised to 0.3) blends result in more strongly on brighter pixels,
                    // followed by contrast about 0.8, a 0.75 power and a final mix by intensity.
                    // Alpha is forced to 1.
                    String frag = "#extension GL_OES_EGL_image_external : require\n" +
                            " precision mediump float;\n" +
                            " varying vec2 vTextureCoord; " +
                            "uniform samplerExternalOES sTexture; " +
                            "uniform vec2 imageStep; " +
                            "uniform float intensity; " +
                            "void main() { " +
                            "vec2 blurCoordinates[20]; " +
                            "blurCoordinates[0] = vTextureCoord + vec2(0.0, -10.0) * imageStep; " +
                            "blurCoordinates[1] = vTextureCoord + vec2(5.0, -8.0) * imageStep; " +
                            "blurCoordinates[2] = vTextureCoord + vec2(8.0, -5.0) * imageStep; " +
                            "blurCoordinates[3] = vTextureCoord + vec2(10.0, 0.0) * imageStep; " +
                            "blurCoordinates[4] = vTextureCoord + vec2(8.0, 5.0) * imageStep; " +
                            "blurCoordinates[5] = vTextureCoord + vec2(5.0, 8.0) * imageStep; " +
                            "blurCoordinates[6] = vTextureCoord + vec2(0.0, 10.0) * imageStep; " +
                            "blurCoordinates[7] = vTextureCoord + vec2(-5.0, 8.0) * imageStep; " +
                            "blurCoordinates[8] = vTextureCoord + vec2(-8.0, 5.0) * imageStep; " +
                            "blurCoordinates[9] = vTextureCoord + vec2(-10.0, 0.0) * imageStep; " +
                            "blurCoordinates[10] = vTextureCoord + vec2(-8.0, -5.0) * imageStep; " +
                            "blurCoordinates[11] = vTextureCoord + vec2(-5.0, -8.0) * imageStep; " +
                            "blurCoordinates[12] = vTextureCoord + vec2(0.0, -6.0) * imageStep; " +
                            "blurCoordinates[13] = vTextureCoord + vec2(-4.0, -4.0) * imageStep; " +
                            "blurCoordinates[14] = vTextureCoord + vec2(-6.0, 0.0) * imageStep; " +
                            "blurCoordinates[15] = vTextureCoord + vec2(-4.0, 4.0) * imageStep; " +
                            "blurCoordinates[16] = vTextureCoord + vec2(0.0, 6.0) * imageStep; " +
                            "blurCoordinates[17] = vTextureCoord + vec2(4.0, 4.0) * imageStep; " +
                            "blurCoordinates[18] = vTextureCoord + vec2(6.0, 0.0) * imageStep; " +
                            "blurCoordinates[19] = vTextureCoord + vec2(4.0, -4.0) * imageStep; " +
                            "vec4 src = texture2D(sTexture, vTextureCoord); " +
                            "vec3 centralColor = src.rgb; " +
                            "float sampleColor = centralColor.g * 24.0; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[0]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[1]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[2]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[3]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[4]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[5]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[6]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[7]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[8]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[9]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[10]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[11]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[12]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[13]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[14]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[15]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[16]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[17]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[18]).g; " +
                            "sampleColor += texture2D(sTexture, blurCoordinates[19]).g; " +
                            "sampleColor = sampleColor/44.0; " +
                            "float dis = centralColor.g - sampleColor + 0.5; " +
                            "if(dis <= 0.5) { dis = dis * dis * 2.0; } else { dis = 1.0 - ((1.0 - dis)*(1.0 - dis) * 2.0); } " +
                            "if(dis <= 0.5) { dis = dis * dis * 2.0; } else { dis = 1.0 - ((1.0 - dis)*(1.0 - dis) * 2.0); } " +
                            "if(dis <= 0.5) { dis = dis * dis * 2.0; } else { dis = 1.0 - ((1.0 - dis)*(1.0 - dis) * 2.0); } " +
                            "if(dis <= 0.5) { dis = dis * dis * 2.0; } else { dis = 1.0 - ((1.0 - dis)*(1.0 - dis) * 2.0); } " +
                            "if(dis <= 0.5) { dis = dis * dis * 2.0; } else { dis = 1.0 - ((1.0 - dis)*(1.0 - dis) * 2.0); } " +
                            "vec3 result = centralColor * 1.065 - dis * 0.065; " +
                            "float hue = dot(result, vec3(0.299,0.587,0.114)) - 0.3; " +
                            "hue = pow(clamp(hue, 0.0, 1.0), 0.3); " +
                            "result = centralColor * (1.0 - hue) + result * hue; " +
                            "result = (result - 0.8) * 1.06 + 0.8; " +
                            "result = pow(result, vec3(0.75)); " +
                            "result = mix(centralColor, result, intensity); " +
                            "gl_FragColor = vec4(result, 1.0); " +
                            "}";

                    ShaderProgram bfy = new ShaderProgram(frag);
                    bfy.params = new NamedParam[]{
                            new NamedParam("intensity", params[0]),
                            new NamedParam("imageStep", new Vec2Param(new float[]{1.5f / w, 1.5f / h}))
                    };
                    chain.filters.add(bfy);
                    break;
                }
                case "hsv": {
                    // Every argument is parsed as a float, but only the first six are used: three
                    // for vColor1 and three for vColor2. Fewer than six throws.
                    float[] ps = new float[params.length];
                    for(int i = 0; i < params.length; i++) {
                        ps[i] = Float.parseFloat(params[i]);
                    }

                    // For each pixel the shader finds the largest channel and which of the other
                    // two is larger, giving one of six hue sectors; hsv.x is the position within
                    // that sector. fs_off blends two of the six uniform components linearly by
                    // that position. Saturation is scaled by 1 + fs_off and clamped to 0..1, then
                    // RGB is rebuilt with the original value. Greys, including black, have fdelta
                    // 0 and return unchanged, so fmax 0 never reaches the division.
                    String frag = "#extension GL_OES_EGL_image_external : require\n" +
                            " precision mediump float;\n" +
                            " varying vec2 vTextureCoord; " +
                            "uniform samplerExternalOES sTexture; " +
                            "uniform vec3 vColor1; " +
                            "uniform vec3 vColor2; " +
                            "vec3 hsvAdjust(vec3 src, vec3 color1, vec3 color2) { " +
                            "float fmax = max(src.r,max(src.g,src.b)); " +
                            "float fmin = min(src.r,min(src.g,src.b)); " +
                            "float fdelta = fmax - fmin; " +
                            "float fs_off; " +
                            "vec3 hsv; " +
                            "hsv.z = fmax; " +
                            "if(0.0 == fdelta) { return src; } " +
                            "hsv.y = fdelta/fmax; " +
                            "if(fmax == src.r) { " +
                            "if(src.g >= src.b) { " +
                            "hsv.x = (src.g - src.b)/fdelta; " +
                            "fs_off = (color2.g - color1.r)*hsv.x + color1.r; " +
                            "hsv.y = hsv.y*(1.0 + fs_off); " +
                            "hsv.y = clamp(hsv.y, 0.0, 1.0); " +
                            "src.r = hsv.z; " +
                            "src.b = hsv.z*(1.0 - hsv.y); " +
                            "src.g = hsv.z*(1.0 - hsv.y + hsv.y*hsv.x); " +
                            "} else { " +
                            "hsv.x = (src.r - src.b)/fdelta; " +
                            "fs_off = (color1.r - color2.r)*hsv.x + color2.r; " +
                            "hsv.y = hsv.y*(1.0 + fs_off); " +
                            "hsv.y = clamp(hsv.y, 0.0, 1.0); " +
                            "src.r = hsv.z; " +
                            "src.g = hsv.z*(1.0 - hsv.y); " +
                            "src.b = hsv.z*(1.0 - hsv.y*hsv.x); " +
                            "} " +
                            "} else if(fmax == src.g) { " +
                            "if(src.r > src.b) { " +
                            "hsv.x = (src.g - src.r)/fdelta; " +
                            "fs_off = (color1.g - color2.g)*hsv.x + color2.g; " +
                            "hsv.y = hsv.y*(1.0 + fs_off); " +
                            "hsv.y = clamp(hsv.y, 0.0, 1.0); " +
                            "src.g = hsv.z; " +
                            "src.r = hsv.z*(1.0 - hsv.y*hsv.x); " +
                            "src.b = hsv.z*(1.0 - hsv.y); " +
                            "} else { " +
                            "hsv.x = (src.b - src.r)/fdelta; " +
                            "fs_off = (color2.b - color1.g)*hsv.x + color1.g; " +
                            "hsv.y = hsv.y*(1.0 + fs_off); " +
                            "hsv.y = clamp(hsv.y, 0.0, 1.0); " +
                            "src.g = hsv.z; " +
                            "src.r = hsv.z*(1.0 - hsv.y); " +
                            "src.b = hsv.z*(1.0 - hsv.y + hsv.y*hsv.x); " +
                            "} " +
                            "} else { " +
                            "if(src.g > src.r) { " +
                            "hsv.x = (src.b - src.g)/fdelta; " +
                            "fs_off = (color1.b - color2.b)*hsv.x + color2.b; " +
                            "hsv.y = hsv.y*(1.0 + fs_off); " +
                            "hsv.y = clamp(hsv.y, 0.0, 1.0); " +
                            "src.b = hsv.z; " +
                            "src.r = hsv.z*(1.0 - hsv.y); " +
                            "src.g = hsv.z*(1.0 - hsv.y*hsv.x); " +
                            "} else { " +
                            "hsv.x = (src.r - src.g)/fdelta; " +
                            "fs_off = (color2.r - color1.b)*hsv.x + color1.b; " +
                            "hsv.y = hsv.y*(1.0 + fs_off); " +
                            "hsv.y = clamp(hsv.y, 0.0, 1.0); " +
                            "src.b = hsv.z; " +
                            "src.r = hsv.z*(1.0 - hsv.y + hsv.y*hsv.x); " +
                            "src.g = hsv.z*(1.0 - hsv.y); " +
                            "} " +
                            "} " +
                            "return src; " +
                            "} " +
                            "void main() { " +
                            "vec4 src = texture2D(sTexture, vTextureCoord); " +
                            "gl_FragColor = vec4(hsvAdjust(src.rgb, vColor1, vColor2), src.a); " +
                            "}";

                    ShaderProgram hsv = new ShaderProgram(frag);
                    hsv.params = new NamedParam[]{
                            new NamedParam("vColor1", new Vec3Param(new float[]{ps[0], ps[1], ps[2]})),
                            new NamedParam("vColor2", new Vec3Param(new float[]{ps[3], ps[4], ps[5]}))
                    };
                    chain.filters.add(hsv);
                    break;
                }
                case "cbalance": {
                    // Expects the red, green and blue shift, passed on as raw strings; any other
                    // count skips the effect.
                    if(params.length != 3) {
                        break;
                    }

                    // The shift is weighted by a midtone mask built from lightness, the mean of
                    // the largest and smallest channel. With a = 0.25 and b = 0.333, lightness 0.5
                    // clamps both ramps to 1 for a weight of 0.7. Lightness 0.1 gives a first ramp
                    // of -0.432, clamped to 0, so shadows get no shift. After the shift is added,
                    // the colour is converted to HSL and rebuilt with the original lightness, so
                    // only hue and saturation change.
                    String frag = "#extension GL_OES_EGL_image_external : require\n" +
                            " precision mediump float;\n" +
                            " varying vec2 vTextureCoord; " +
                            "uniform samplerExternalOES sTexture; " +
                            "uniform float redShift; " +
                            "uniform float greenShift; " +
                            "uniform float blueShift; " +
                            "float RGBToL(vec3 color) { " +
                            "float fmin = min(min(color.r, color.g), color.b); " +
                            "float fmax = max(max(color.r, color.g), color.b); " +
                            "return (fmax + fmin) / 2.0; " +
                            "} " +
                            "vec3 RGBToHSL(vec3 color) { " +
                            "vec3 hsl; " +
                            "float fmin = min(min(color.r, color.g), color.b); " +
                            "float fmax = max(max(color.r, color.g), color.b); " +
                            "float delta = fmax - fmin; " +
                            "hsl.z = (fmax + fmin) / 2.0; " +
                            "if (delta == 0.0) { " +
                            "hsl.x = 0.0; " +
                            "hsl.y = 0.0;} " +
                            "else { " +
                            "if (hsl.z < 0.5) " +
                            "hsl.y = delta / (fmax + fmin); " +
                            "else " +
                            "hsl.y = delta / (2.0 - fmax - fmin); " +
                            "float deltaR = (((fmax - color.r) / 6.0) + (delta / 2.0)) / delta; " +
                            "float deltaG = (((fmax - color.g) / 6.0) + (delta / 2.0)) / delta; " +
                            "float deltaB = (((fmax - color.b) / 6.0) + (delta / 2.0)) / delta; " +
                            "if (color.r == fmax ) " +
                            "hsl.x = deltaB - deltaG; " +
                            "else if (color.g == fmax) " +
                            "hsl.x = (1.0 / 3.0) + deltaR - deltaB; " +
                            "else if (color.b == fmax) " +
                            "hsl.x = (2.0 / 3.0) + deltaG - deltaR; " +
                            "if (hsl.x < 0.0) " +
                            "hsl.x += 1.0;  " +
                            "else if (hsl.x > 1.0) " +
                            "hsl.x -= 1.0; " +
                            "} " +
                            "return hsl; " +
                            "} " +
                            "float HueToRGB(float f1, float f2, float hue) { " +
                            "if (hue < 0.0) " +
                            "hue += 1.0; " +
                            "else if (hue > 1.0) " +
                            "hue -= 1.0; " +
                            "float res; " +
                            "if ((6.0 * hue) < 1.0) " +
                            "res = f1 + (f2 - f1) * 6.0 * hue; " +
                            "else if ((2.0 * hue) < 1.0) " +
                            "res = f2; " +
                            "else if ((3.0 * hue) < 2.0) " +
                            "res = f1 + (f2 - f1) * ((2.0 / 3.0) - hue) * 6.0; " +
                            "else " +
                            "res = f1; " +
                            "return res; " +
                            "} " +
                            "vec3 HSLToRGB(vec3 hsl) { " +
                            "vec3 rgb; " +
                            "if (hsl.y == 0.0) " +
                            "rgb = vec3(hsl.z); " +
                            "else { " +
                            "float f2; " +
                            "if (hsl.z < 0.5) " +
                            "f2 = hsl.z * (1.0 + hsl.y); " +
                            "else " +
                            "f2 = (hsl.z + hsl.y) - (hsl.y * hsl.z); " +
                            "float f1 = 2.0 * hsl.z - f2; " +
                            "rgb.r = HueToRGB(f1, f2, hsl.x + (1.0/3.0)); " +
                            "rgb.g = HueToRGB(f1, f2, hsl.x); " +
                            "rgb.b= HueToRGB(f1, f2, hsl.x - (1.0/3.0)); " +
                            "} " +
                            "return rgb; " +
                            "} " +
                            "void main() { " +
                            "vec4 src = texture2D(sTexture, vTextureCoord); " +
                            "vec4 textureColor = src; " +
                            "float lightness = RGBToL(textureColor.rgb); " +
                            "vec3 shift = vec3(redShift, greenShift, blueShift); " +
                            "const float a = 0.25; " +
                            "const float b = 0.333; " +
                            "const float scale = 0.7; " +
                            "vec3 midtones = (clamp((lightness - b) / a + 0.5, 0.0, 1.0) * clamp ((lightness + b - 1.0) / -a + 0.5, 0.0, 1.0) * scale) * shift; " +
                            "vec3 newColor = textureColor.rgb + midtones; " +
                            "newColor = clamp(newColor, 0.0, 1.0); " +
                            "vec3 newHSL = RGBToHSL(newColor); " +
                            "float oldLum = RGBToL(textureColor.rgb); " +
                            "textureColor.rgb = HSLToRGB(vec3(newHSL.x, newHSL.y, oldLum)); " +
                            "gl_FragColor = textureColor; " +
                            "}";

                    ShaderProgram cbalance = new ShaderProgram(frag);
                    cbalance.params = new NamedParam[]{
                            new NamedParam("redShift", params[0]),
                            new NamedParam("greenShift", params[1]),
                            new NamedParam("blueShift", params[2]),
                    };
                    chain.filters.add(cbalance);
                    break;
                }
                case "hsl": {
                    // RGB2HSL chooses the hue formula without branches. comp becomes a one-hot
                    // vector for the largest channel, preferring red, then green, then blue when
                    // channels tie, and summing comp times the three candidate terms keeps the
                    // matching one. HSL2RGB applies fract to each channel's offset hue, so a hue
                    // pushed past 1 or below 0 wraps around.
                    String frag = "#extension GL_OES_EGL_image_external : require\n" +
                            " precision mediump float;\n" +
                            " varying vec2 vTextureCoord; " +
                            "uniform samplerExternalOES sTexture; " +
                            "uniform float saturation; " +
                            "uniform float hue; " +
                            "uniform float luminance; " +
                            "vec3 RGB2HSL(vec3 src) { " +
                            "float maxc = max(max(src.r, src.g), src.b); " +
                            "float minc = min(min(src.r, src.g), src.b); " +
                            "float L = (maxc + minc) / 2.0; " +
                            "if(maxc == minc) return vec3(0.0, 0.0, L); " +
                            "float H, S; " +
                            "float temp1 = maxc - minc; " +
                            "S = mix(temp1 / (2.0 - maxc - minc), temp1 / (maxc + minc), step(L, 0.5)); " +
                            "vec3 comp; " +
                            "comp.xy = vec2(equal(src.xy, vec2(maxc))); " +
                            "float comp_neg = 1.0 - comp.x; " +
                            "comp.y *= comp_neg; " +
                            "comp.z = (1.0 - comp.y) * comp_neg; " +
                            "float dif = maxc - minc; " +
                            "vec3 result = comp * vec3((src.g - src.b) / dif, 2.0 + (src.b - src.r) / dif, 4.0 + (src.r - src.g) / dif); " +
                            "H = result.x + result.y + result.z; " +
                            "H *= 60.0; " +
                            "//if(H < 0.0) H += 360.0; H += step(H, 0.0) * 360.0;\n" +
                            " return vec3(H / 360.0, S, L); // H(0~1), S(0~1), L(0~1)\n" +
                            " } " +
                            "vec3 HSL2RGB(vec3 src) // H, S, L\n" +
                            " { " +
                            "float q = (src.z < 0.5) ? src.z * (1.0 + src.y) : (src.z + src.y - (src.y * src.z)); " +
                            "float p = 2.0 * src.z - q; " +
                            "vec3 dst = vec3(src.x + 0.333, src.x, src.x - 0.333); " +
                            "dst = fract(dst); " +
                            "vec3 weight = step(dst, vec3(1.0 / 6.0)); " +
                            "vec3 weight_neg = 1.0 - weight; " +
                            "vec3 weight2 = weight_neg * step(dst, vec3(0.5)); " +
                            "vec3 weight2_neg = weight_neg * (1.0 - weight2); " +
                            "vec3 weight3 = weight2_neg * step(dst, vec3(2.0 / 3.0)); " +
                            "vec3 weight4 = (1.0 - weight3) * weight2_neg; " +
                            "float q_p = q - p; " +
                            "dst = mix(dst, p + q_p * 6.0 * dst, weight); " +
                            "dst = mix(dst, vec3(q), weight2); " +
                            "dst = mix(dst, p + q_p * ((2.0 / 3.0) - dst) * 6.0, weight3); " +
                            "dst = mix(dst, vec3(p), weight4); " +
                            "return dst; " +
                            "} " +
                            "vec3 adjustColor(vec3 src, float h, float s, float l) //hue should be positive\n" +
                            " { " +
                            "src = RGB2HSL(src); " +
                            "src.x += h; " +
                            "src.y *= 1.0 + s; " +
                            "src.z *= 1.0 + l; " +
                            "return HSL2RGB(src); " +
                            "} " +
                            "void main() { " +
                            "vec4 src = texture2D(sTexture, vTextureCoord); " +
                            "src.rgb = adjustColor(src.rgb, hue, saturation, luminance); " +
                            "gl_FragColor = src; " +
                            "}";

                    ShaderProgram hsl = new ShaderProgram(frag);
                    // Arguments 0, 1 and 2 feed hue, saturation and luminance as raw strings. The
                    // shader adds hue to H on a 0..1 scale and multiplies S and L by 1 + value, so
                    // saturation -1 gives grey and luminance 0.2 raises L by a fifth.
                    hsl.params = new NamedParam[]{
                            new NamedParam("hue", params[0]),
                            new NamedParam("saturation", params[1]),
                            new NamedParam("luminance", params[2]),
                    };
                    chain.filters.add(hsl);
                    break;
                }
                case "style": {
                    // The first argument picks the style. Only 'edge' and 'haze' build anything;
                    // any other value adds nothing.
                    String style = params[0];
                    if ("edge".equals(style)) {
                        // The vertex shader precomputes the eight neighbour coordinates, stride
                        // times samplerSteps away, and hands them to the fragment shader as
                        // varyings.
                        String vert = "precision mediump float;\n" +
                                "uniform mat4 uMVPMatrix; " +
                                "uniform mat4 uTexMatrix; " +
                                "attribute vec4 aPosition; " +
                                "attribute vec4 aTextureCoord; " +
                                "varying vec2 vTextureCoord; " +
                                "varying vec2 coords[8]; " +
                                "uniform vec2 samplerSteps; " +
                                "uniform float stride; " +
                                "void main() { " +
                                "gl_Position = uMVPMatrix * aPosition; " +
                                "vTextureCoord = (uTexMatrix * aTextureCoord).xy; " +
                                "coords[0] = vTextureCoord - samplerSteps * stride; " +
                                "coords[1] = vTextureCoord + vec2(0.0, -samplerSteps.y) * stride; " +
                                "coords[2] = vTextureCoord + vec2(samplerSteps.x, -samplerSteps.y) * stride; " +
                                "coords[3] = vTextureCoord - vec2(samplerSteps.x, 0.0) * stride; " +
                                "coords[4] = vTextureCoord + vec2(samplerSteps.x, 0.0) * stride; " +
                                "coords[5] = vTextureCoord + vec2(-samplerSteps.x, samplerSteps.y) * stride; " +
                                "coords[6] = vTextureCoord + vec2(0.0, samplerSteps.y) * stride; " +
                                "coords[7] = vTextureCoord + vec2(samplerSteps.x, samplerSteps.y) * stride; " +
                                "}";
                        // h and v are Sobel kernels over the 3×3 ring: coords 0..2 form one row, 3
                        // and 4 the sides, 5..7 the opposite row. Their per-channel magnitude
                        // sqrt(h² + v²) is mixed with the source by intensity, and alpha is set to
                        // 1.
                        String frag = "#extension GL_OES_EGL_image_external : require\n" +
                                " precision mediump float;\n" +
                                " varying vec2 vTextureCoord; " +
                                "uniform samplerExternalOES sTexture; " +
                                "uniform vec2 samplerSteps; " +
                                "uniform float intensity; " +
                                "varying vec2 coords[8]; " +
                                "void main() { " +
                                "vec3 colors[8]; " +
                                "for(int i = 0; i < 8; ++i) { colors[i] = texture2D(sTexture, coords[i]).rgb; } " +
                                "vec4 src = texture2D(sTexture, vTextureCoord); " +
                                "vec3 h = -colors[0] - 2.0 * colors[1] - colors[2] + colors[5] + 2.0 * colors[6] + colors[7]; " +
                                "vec3 v = -colors[0] + colors[2] - 2.0 * colors[3] + 2.0 * colors[4] - colors[5] + colors[7]; " +
                                "gl_FragColor = vec4(mix(src.rgb, sqrt(h * h + v * v), intensity), 1.0); " +
                                "}";

                        ShaderProgram edge = new CustomVertexProgram(vert, frag);
                        // Arguments 1 and 2 are intensity and stride as raw strings. The break
                        // below leaves the case, so haze is not tested.
                        edge.params = new NamedParam[]{
                                new NamedParam("intensity", params[1]),
                                new NamedParam("stride", params[2])
                        };
                        chain.filters.add(edge);
                        break;
                    }
                    if ("haze".equals(style)) {
                        // The haze amount grows linearly with the texture y coordinate: d = y *
                        // slope + dis. The shader solves src = d * haze + (1 - d) * clear for the
                        // clear colour. For dis 0.2, slope 0 and a white haze colour, 0.6 becomes
                        // (0.6 - 0.2) / 0.8 = 0.5.
                        String frag = "#extension GL_OES_EGL_image_external : require\n" +
                                "precision mediump float;\n" +
                                "varying vec2 vTextureCoord;\n" +
                                "uniform samplerExternalOES sTexture;\n" +
                                "uniform float dis;\n" +
                                "uniform float slope;\n" +
                                "uniform vec3 hazeColor;\n" +
                                "void main()\n" +
                                "{\n" +
                                "float d = vTextureCoord.y * slope + dis;\n" +
                                "vec4 src = texture2D(sTexture, vTextureCoord);\n" +
                                "gl_FragColor = vec4((src.rgb - d * hazeColor.rgb) / (1.0 -d), src.a);\n" +
                                "}";

                        ShaderProgram haze = new ShaderProgram(frag);
                        // Arguments 1 and 2 are passed as raw strings. Argument 3 is a hex colour
                        // without '#', read by RgbColorParam.
                        haze.params = new NamedParam[]{
                                new NamedParam("dis", params[1]),
                                new NamedParam("slope", params[2]),
                                new NamedParam("hazeColor", new RgbColorParam(StringBuilders.of("#").append(params[3]).toString()))
                        };
                        chain.filters.add(haze);
                    }
                    break;
                }
                case "sharpen": {
                    // tmp sums the centre and eight neighbours, blurSamplerScale steps apart, so
                    // tmp / 9.0 is a box blur. Mixing with an intensity above 1 extrapolates away
                    // from the blur, which sharpens.
                    String frag = "#extension GL_OES_EGL_image_external : require\n" +
                            " precision mediump float;\n" +
                            " varying vec2 vTextureCoord; " +
                            "uniform samplerExternalOES sTexture; " +
                            "uniform vec2 samplerSteps; " +
                            "uniform float blurSamplerScale; " +
                            "uniform float intensity; " +
                            "void main() { " +
                            "vec4 src = texture2D(sTexture, vTextureCoord); " +
                            "vec4 tmp = src; " +
                            "tmp += texture2D(sTexture, vTextureCoord + blurSamplerScale * vec2(-samplerSteps.x, 0.0)); " +
                            "tmp += texture2D(sTexture, vTextureCoord + blurSamplerScale * vec2(samplerSteps.x, 0.0)); " +
                            "tmp += texture2D(sTexture, vTextureCoord + blurSamplerScale * vec2(0.0, -samplerSteps.y)); " +
                            "tmp += texture2D(sTexture, vTextureCoord + blurSamplerScale * vec2(0.0, samplerSteps.y)); " +
                            "tmp += texture2D(sTexture, vTextureCoord + blurSamplerScale * samplerSteps); " +
                            "tmp += texture2D(sTexture, vTextureCoord - blurSamplerScale * samplerSteps); " +
                            "tmp += texture2D(sTexture, vTextureCoord + blurSamplerScale * vec2(-samplerSteps.x, samplerSteps.y)); " +
                            "tmp += texture2D(sTexture, vTextureCoord + blurSamplerScale * vec2(samplerSteps.x, -samplerSteps.y)); " +
                            "gl_FragColor = mix(tmp / 9.0, src, intensity); " +
                            "}";

                    ShaderProgram sharpen = new ShaderProgram(frag);
                    sharpen.params = new NamedParam[]{
                            new NamedParam("intensity", new FloatParam(Float.parseFloat(params[0]) + 1f)),
                            new NamedParam("blurSamplerScale", params[1]),
                    };
                    chain.filters.add(sharpen);
                    break;
                }
                case "clevel": {
                    // Expects low level, high level and gamma; any other count skips the effect.
                    if(params.length != 3) {
                        break;
                    }

                    // Levels stretch [low, high] to [0, 1] and clamp, then gamma is applied as a
                    // power. With levels 0.1 and 0.9, a value of 0.5 maps to 0.4 / 0.8 = 0.5, and
                    // gamma 2 then gives 0.25.
                    String frag = "#extension GL_OES_EGL_image_external : require\n" +
                            " precision mediump float;\n" +
                            " varying vec2 vTextureCoord; " +
                            "uniform samplerExternalOES sTexture; " +
                            "uniform vec2 colorLevel; " +
                            "uniform float gamma; " +
                            "vec3 levelFunc(vec3 src, vec2 colorLevel) { " +
                            "return clamp((src - colorLevel.x) / (colorLevel.y - colorLevel.x), 0.0, 1.0); " +
                            "} " +
                            "vec3 gammaFunc(vec3 src, float value) //value: 0~1\n" +
                            " { " +
                            "return clamp(pow(src, vec3(value)), 0.0, 1.0); " +
                            "} " +
                            "void main() { " +
                            "vec4 src = texture2D(sTexture, vTextureCoord); " +
                            "vec4 res = src; " +
                            "res.rgb = levelFunc(res.rgb, colorLevel); " +
                            "res.rgb = gammaFunc(res.rgb, gamma); " +
                            "gl_FragColor = res; " +
                            "}";

                    ShaderProgram clevel = new ShaderProgram(frag);
                    clevel.params = new NamedParam[]{
                            new NamedParam("colorLevel", params[0], params[1]),
                            new NamedParam("gamma", new FloatParam(Float.parseFloat(params[2])))
                    };
                    chain.filters.add(clevel);
                    break;
                }
                case "sketch": {
                    // A percentage, so 100 gives a full mix and 50 gives 0.5.
                    float intensity = Float.parseFloat(params[0]) / 100f;
                    // getValue returns originValue when its luminance is at least that of
                    // newValue, otherwise newValue. Chained over the nine samples of the first
                    // pass, this keeps the brightest pixel of the neighbourhood.
                    String getValueFun = "float lum(vec4 value)\n" +
                            "{\n" +
                            "return dot(value.rgb, vec3(0.299, 0.587, 0.114));\n" +
                            "}\n" +
                            "vec4 getValue(vec4 newValue, vec4 originValue)\n" +
                            "{\n" +
                            "return mix(newValue, originValue, step(lum(newValue), lum(originValue)));\n" +
                            "}";
                    String frag = "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "uniform samplerExternalOES sTexture;\n" +
                            "varying vec2 texCoord[9];\n" +
                            "%s\n" +
                            "void main()\n" +
                            "{\n" +
                            "vec4 vMin;\n" +
                            "{\n" +
                            "vec4 vTemp;\n" +
                            "vMin = texture2D(sTexture, texCoord[0]);\n" +
                            "vTemp = texture2D(sTexture, texCoord[1]);\n" +
                            "vMin = getValue(vTemp, vMin);\n" +
                            "vTemp = texture2D(sTexture, texCoord[2]);\n" +
                            "vMin = getValue(vTemp, vMin);\n" +
                            "vTemp = texture2D(sTexture, texCoord[3]);\n" +
                            "vMin = getValue(vTemp, vMin);\n" +
                            "vTemp = texture2D(sTexture, texCoord[4]);\n" +
                            "vMin = getValue(vTemp, vMin);\n" +
                            "vTemp = texture2D(sTexture, texCoord[5]);\n" +
                            "vMin = getValue(vTemp, vMin);\n" +
                            "vTemp = texture2D(sTexture, texCoord[6]);\n" +
                            "vMin = getValue(vTemp, vMin);\n" +
                            "vTemp = texture2D(sTexture, texCoord[7]);\n" +
                            "vMin = getValue(vTemp, vMin);\n" +
                            "vTemp = texture2D(sTexture, texCoord[8]);\n" +
                            "vMin = getValue(vTemp, vMin);\n" +
                            "}\n" +
                            "gl_FragColor = vMin;\n" +
                            "}";

                    // Inserts getValueFun at the single %s. The shader text holds no other '%', so
                    // String.format changes nothing else.
                    frag = String.format(frag, getValueFun);
                    // The neighbourhood pass wraps this fragment shader in a BlurVertexFilter; the
                    // shader reads nine texCoord varyings.
                    ShaderProgram bfp = new BlurVertexFilter(frag);
                    // The second pass divides the luminance of the pixel read from original by
                    // that of the first pass's output plus 0.001, which keeps the divisor above
                    // zero on black. It caps the ratio at 1 and mixes that grey with the original
                    // colour by intensity. Example: luminances 0.4 and 0.8 give 0.4 / 0.801 ≈
                    // 0.4994.
                    frag = "#extension GL_OES_EGL_image_external : require\n" +
                            "precision mediump float;\n" +
                            "varying vec2 vTextureCoord;\n" +
                            "uniform samplerExternalOES sTexture;\n" +
                            "uniform float intensity;\n" +
                            "float lum(vec4 v)\n" +
                            "{\n" +
                            "return dot(v.rgb, vec3(0.299, 0.587, 0.114));\n" +
                            "}\n" +
                            "void main()\n" +
                            "{\n" +
                            "vec4 origin = texture2D(original, vTextureCoord);\n" +
                            "vec4 maxValue = texture2D(sTexture, vTextureCoord);\n" +
                            "float lumOrigin = lum(origin);\n" +
                            "float lumMax = lum(maxValue) + 0.001;\n" +
                            "float blendColor = min(lumOrigin / lumMax, 1.0);\n" +
                            "//float blendColor = min(luminance + (luminance * revMaxValue) / (1.0 - revMaxValue), 1.0);\n" +
                            "gl_FragColor = vec4(mix(origin.rgb, vec3(blendColor), intensity), origin.a);\n" +
                            "}";

                    ShaderProgram block = new ShaderProgram(frag);
                    block.params = new NamedParam[]{
                            new NamedParam("intensity", new FloatParam(intensity)),
                    };
                    // bfp is appended before block, so the neighbourhood pass comes before the
                    // blend in chain.filters. This is the last case, so falling off its end leaves
                    // the switch.
                    chain.filters.add(bfp);
                    chain.filters.add(block);
                }
            }
        }

        // When false the result is not stored, although the lookup at the top still returns cached
        // entries for this text.
        if(cacheOptions) {
            // Stores chain itself, not a copy, so the caller of this first parse holds the same
            // object that later hits copy from.
            cache.put(config, chain);
        }
        return chain;
    }


    /**
     * Returns the points in corve[start, end) as a flat x, y, x, y array, scaled from 0..255
     * integers to 0..1. It returns null when start is -1, start is not before end, or the range
     * holds no match. Example: '(255, 128)' gives {1.0, 0.50196}. A number too large for int
     * throws NumberFormatException.
     */
    public final float[] parsePoints(Pattern p, String corve, int start, int end) {
        if (start >= 0 && start < end) {
            Matcher m = p.matcher(corve.substring(start, end));
            ArrayList<Float> points = new ArrayList<>();
            while (m.find()) {
                points.add(Integer.parseInt(m.group(1)) / 255f);
                points.add(Integer.parseInt(m.group(2)) / 255f);
            }
            if (!points.isEmpty()) {
                float[] fp = new float[points.size()];
                for (int i = 0; i < points.size(); i++) {
                    fp[i] = points.get(i);
                }
                return fp;
            }
        }
        return null;
    }
}
