/*
 * Converts an android.graphics.Matrix to and from JSON as a flat array of its nine values, and
 * maps a null matrix to JSON null in both directions.
 */
package app.bravatra;

import android.graphics.Matrix;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.TypeAdapter;

import java.io.IOException;

public class MatrixAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter jsonWriter, Object value) throws IOException {
        Matrix matrix = (Matrix) value;
        if (matrix == null) {
            jsonWriter.nullValue();
            return;
        }
        // getValues fills the 3x3 matrix row by row, so the identity matrix is written as
        // [1,0,0,0,1,0,0,0,1].
        float[] fArr = new float[9];
        matrix.getValues(fArr);
        jsonWriter.beginArray();
        for (float item : fArr) {
            jsonWriter.value(item);
        }
        jsonWriter.endArray();
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        jsonReader.beginArray();
        float[] fArr = new float[9];
        // Exactly nine numbers are read; a tenth element makes endArray throw, and fewer make
        // nextDouble fail on the array end.
        for (int i = 0; i < 9; i++) {
            fArr[i] = (float) jsonReader.nextDouble();
        }
        jsonReader.endArray();
        Matrix matrix = new Matrix();
        matrix.setValues(fArr);
        return matrix;
    }
}
