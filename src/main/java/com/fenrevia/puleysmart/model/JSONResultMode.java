/*
 * Keeps a whole API answer as JSON text while still filling the status and info of the BaseResult
 * envelope. Gson uses the nested Adapter, which reads any JSON value into a tree, stores its
 * string form, and copies status and info when they are present. getJSONObject then parses that
 * stored string with org.json on every call.
 */
package com.fenrevia.puleysmart.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * An answer kept as raw JSON, for callers that parse it themselves: the callback gets the whole
 * body as a JSONObject. Status and info are read as in BaseResult.
 */
@JsonAdapter(JSONResultMode.Adapter.class)
public class JSONResultMode extends BaseResult<Object> {

    private String json;

    public JSONObject getJSONObject() throws JSONException {
        return new JSONObject(json);
    }

    public static class Adapter extends TypeAdapter<JSONResultMode> {
        @Override
        public void write(JsonWriter out, JSONResultMode value) throws IOException {
            // Writes the stored text back unchanged, and a null value is written as JSON null.
            out.jsonValue(value == null ? null : value.json);
        }

        @Override
        public JSONResultMode read(JsonReader in) throws IOException {
            JsonElement element = TypeAdapters.JSON_ELEMENT.read(in);
            JSONResultMode mode = new JSONResultMode();
            mode.json = element.toString();
            // A non-object answer, such as an array, keeps only its text; status stays 0, so
            // isSuccess returns false.
            if (element.isJsonObject()) {
                JsonObject obj = element.getAsJsonObject();
                if (obj.has("status") && !obj.get("status").isJsonNull()) {
                    // getAsInt also accepts a number inside a string, for example "1", and throws
                    // on a non-numeric value.
                    mode.setStatus(obj.get("status").getAsInt());
                }
                if (obj.has("info") && !obj.get("info").isJsonNull()) {
                    mode.setInfo(obj.get("info").getAsString());
                }
            }
            return mode;
        }
    }
}
