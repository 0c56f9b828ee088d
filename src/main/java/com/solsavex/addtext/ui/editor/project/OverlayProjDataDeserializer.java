/*
 * Picks a concrete class for one serialized overlay element from its "type" string and parses the
 * element with a private Gson that uses MatrixAdapter for android.graphics.Matrix fields. "TEXT"
 * yields TextData, "BITMAP" BitmapStyle, "VECTOR" DefaultElementStyle and "VS" VectorData, and any
 * other type string yields null.
 */
package com.solsavex.addtext.ui.editor.project;

import android.graphics.Matrix;

import app.bravatra.MatrixAdapter;
import app.overlay.text.BitmapStyle;
import app.overlay.text.DefaultElementStyle;
import app.overlay.text.TextData;
import app.overlay.text.VectorData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class OverlayProjDataDeserializer implements JsonDeserializer
{
    /**
     * A separate Gson without this deserializer registered, so parsing the chosen concrete class
     * does not call back into deserialize.
     */
    public final Gson gson;

    public OverlayProjDataDeserializer()
    {
        GsonBuilder b = new GsonBuilder();
        b.registerTypeAdapter(Matrix.class, new MatrixAdapter());
        gson = b.create();
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject o = json.getAsJsonObject();
        String type = o.get("type").getAsString();

        if (type != null) {
            switch (type) {
                case "TEXT":
                    return gson.fromJson(json, TextData.class);

                case "BITMAP":
                    return gson.fromJson(json, BitmapStyle.class);

                case "VECTOR":
                    return gson.fromJson(json, DefaultElementStyle.class);

                case "VS":
                    return gson.fromJson(json, VectorData.class);
            }
        }

        return null;
    }
}
