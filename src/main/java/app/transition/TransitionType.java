/*
 * Maps each transition to its GLSL asset name and to named default uniform values. Defaults are
 * either strings parsed by createParam or Param objects built directly. createParams and
 * getParamNames return them as parallel arrays in declaration order. fromShaderName maps a stored
 * name back to a type.
 */
package app.transition;

import android.util.Pair;

import app.editor.StorageUtils;
import app.gl.param.ArrayParam;
import app.gl.param.FloatParam;
import app.gl.param.Int2Param;
import app.gl.param.IntParam;
import app.gl.param.Param;

public enum TransitionType {
	FADE("fade"),
	FADE_COLOR("fadecolor",
			createParam("color", "#000000"),
			createParam("colorPhase", "0.4F")
	),
	/**
	 * Uniforms that createParam cannot express as a string, such as vectors, two-int values or an
	 * explicit IntParam, are built with Pair.create directly.
	 */
	CIRCLE_OPEN("circleopen",
			Pair.create("opening", new IntParam(1)),
			createParam("smoothness", "0.3F")
	),
	CIRCLE_CROP("CircleCrop",
			createParam("bgcolor", "#000000")
	),
	COL_DIST("ColourDistance",
			createParam("power", "5F")
	),
	DIR_WARP("directionalwarp",
			Pair.create("direction", new ArrayParam.Vec2Param("-1,0"))
	),
	DIR_WIPE("directionalwipe",
			Pair.create("direction", new ArrayParam.Vec2Param("-1,0")),
			createParam("smoothness", "0.5F")),
	DIRECT("Directional",
			Pair.create("direction", new ArrayParam.Vec2Param("-1,0"))),
	ANGULAR("angular",
			createParam("startingAngle", "90F")),
	CUBE("cube",
			createParam("persp", "0.7F"),
			createParam("unzoom", "0.3F"),
			createParam("reflection", "0.4F"),
			createParam("floating", "3.0F"),
			createParam("bg", "#000000")
	),
	DOORWAY("doorway",
			createParam("perspective", "0.4F"),
			createParam("depth", "3F"),
			createParam("reflection", "0.4F")
	),
	SWAP("swap",
			createParam("perspective", "0.4F"),
			createParam("depth", "3F"),
			createParam("reflection", "0.4F")),
	WAVE("Dreamy"),
	RIPPLE("ripple", createParam("amplitude", "100F"), createParam("speed", "50F")),
	A0("Swirl"),
	A1("WaterDrop",
			createParam("amplitude", "30F"),
			createParam("speed", "30F")),
	A2("flyeye",
			createParam("size", "0.04F"),
			createParam("zoom", "50F"),
			createParam("colorSeparation", "0.3F")
	),
	/**
	 * steps has no f suffix, so it becomes IntParam(50), while horizontalHexagons becomes
	 * FloatParam(20).
	 */
	A3("hexagonalize", createParam("steps", "50"),
			createParam("horizontalHexagons", "20F")),
	A4("pixelize",
			createParam("steps", "50"),
			Pair.create("squaresMin", new Int2Param(20))),
	A5("randomsquares"),
	A6("GridFlip",
			Pair.create("size", new Int2Param(4)),
			createParam("dividerWidth", "0.05F"),
			createParam("pause", "0.1F"),
			createParam("bgcolor", "#000000")
	),
	A7("squareswire",
			Pair.create("direction", new ArrayParam.Vec2Param("1,-0.5")),
			createParam("smoothness", "0.9F")
	),
	A8("randomNoisex"),
	CROSS_ZOOM("CrossZoom",
			createParam("strength", "0.4F")
	),
	DREAM_ZOOM("DreamyZoom"),
	ZOOM("SimpleZoom",
			createParam("zoom_quickness", "0.8F")
	),
	A12("tangentMotionBlur"),
	WIND("wind",
			createParam("size", "0.2F")
	),
	A14("windowblinds"),
	A15("pinwheel",
			createParam("speed", "2.0F")
	),
	SLICE("windowslice",
			createParam("count", "10F"),
			createParam("smoothness", "0.5F")
	),
	A17("BowTieWithParameter",
			createParam("adjust", "0.5F"),
			Pair.create("reverse", new IntParam(0))
	),
	PERL_IN("perlin",
			createParam("scale", "4F"),
			createParam("smoothness", "0.01F"),
			createParam("seed", "12.9898F")),
	CROSS_HATCH("crosshatch",
			createParam("centerCoord", "0.5f"),
			createParam("threshold", "3F"),
			createParam("fadeEdge", "0.1F")),
	A20("luminance_melt",
			Pair.create("direction", new IntParam(1)),
			Pair.create("l_threshold", new FloatParam(0.8f))),
	GLITCH_MEM("GlitchMemories"),
	A18("TVStatic"),
	BURN("burn",
			Pair.create("color", new ArrayParam.ColorParam("#e56633"))),
	COLOR_PHASE("colorphase"),
	MORPH("morph",
			createParam("strength", "0.1F")),
	MULTIPLY_BLEND("multiply_blend");
	/**
	 * Exact, case-sensitive name used both by fromShaderName and for the asset path; the case
	 * differs between types, for example fade and CircleCrop.
	 */
	public final String shaderName;
	/**
	 * Template values shared by every use of the type; a type declared with no params gets an
	 * empty varargs array, not null.
	 */
	public final Pair<String, Param>[]  params;
	
	TransitionType(String shaderName, Pair<String, Param>... params){
		this.shaderName = shaderName;
		this.params = params;
	}
	
	/**
	 * Chooses the Param kind from the string. A leading # gives a ColorParam. A trailing f or F
	 * gives a FloatParam, and Float.parseFloat accepts that suffix, so "0.4F" yields 0.4. Anything
	 * else gives an IntParam, so "0.5" without a suffix makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static Pair<String, Param> createParam(String name, String value){
		if(value.startsWith("#")){ // by convention colors start with a '#'
			return Pair.create(name, new ArrayParam.ColorParam(value));
		}
		else if(value.toLowerCase().endsWith("f")){
			float floatParam = Float.parseFloat(value);
			return Pair.create(name, new FloatParam(floatParam));
		}
		else {
			int integer = Integer.parseInt(value);
			return Pair.create(name, new IntParam(integer));
		}
	}
	
	/**
	 * Returns an empty string for a position past the end; a negative position throws.
	 */
	public String getParamName(int position){
		return params == null || position >= params.length ? "" : params[position].first;
	}
	
	/**
	 * Builds a new array from each template's copy(), in the same order as getParamNames, so index
	 * i in both arrays refers to the same uniform.
	 */
	public Param[] createParams(){
		if(params == null) return null;
		
		Param[] params = new Param[this.params.length];
		for(int i = 0; i < params.length; i++){
			params[i] = this.params[i].second.copy();
		}
		return params;
	}
	
	public String[] getParamNames(){
		if(params == null) return null;
		
		String[] names = new String[params.length];
		for(int i = 0; i < names.length; i++){
			names[i] = params[i].first;
		}
		return names;
	}
	
	/**
	 * Linear scan with exact matching; an unknown name falls back to A0 instead of returning null.
	 */
	public static TransitionType fromShaderName(String shaderName){
		for(TransitionType transitionType : values()){
			if(transitionType.shaderName.equals(shaderName)){
				return transitionType;
			}
		}
		return A0;
	}
	
	/**
	 * Reads transitions/<shaderName>.glsl through StorageUtils.readAssetText, so every shader name
	 * needs a file at that path.
	 */
	public String getShaderSource(){
		return StorageUtils.readAssetText("transitions/" + shaderName + ".glsl");
	}
	
}
