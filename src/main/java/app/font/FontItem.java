/*
 * Describes one font entry: its file path, a category string that marks its source
 * ("assets_fonts", "extra_fonts", "g_fonts" or "user_fonts"), a display name, and transient
 * preview, download and premium data. It has three persisted forms that differ in what they keep:
 * Gson names for three fields, a JSON object with its own keys, and a Parcel. Equality and hashing
 * use only path, category and name, which the favorites set and the list adapter's removal by
 * indexOf rely on.
 */
package app.font;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.ObjectUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FontItem implements Parcelable {

    /**
     * Rebuilds items through the Parcel constructor, whose read order must match writeToParcel.
     */
    public static final Creator<FontItem> CREATOR = new Creator<FontItem>() {

        public FontItem createFromParcel(Parcel in) {
            return new FontItem(in);
        }

        public FontItem[] newArray(int size) {
            return new FontItem[size];
        }
    };

    /**
     * These Gson names differ from the keys used by toJson and fromJson ("filePath" here,
     * "fontPath" there).
     */
    @SerializedName("filePath")
    public String filePath;

    @SerializedName("category")
    public String category;

    @SerializedName("name")
    public String fontName;

    // this is not serialized
    public transient String subcategory;
    /**
     * Used as the row's sample text when no sample text is given and this is not empty.
     */
    public transient String previewUrl;
    public transient String url;
    /**
     * The list adapter treats a value above zero on a g_fonts item with no cached typeface as a
     * pending download.
     */
    public transient long downloadProgress;
    public transient boolean premium;

    public FontItem() {
    }

    /**
     * Reads path, category, name, url and premium in write order; subcategory and previewUrl are
     * not carried through a Parcel.
     */
    public FontItem(Parcel in) {
        this.filePath = in.readString();
        this.category = in.readString();
        this.fontName = in.readString();
        this.url = in.readString();
        this.premium = in.readInt() == 1;
    }

    public static FontItem createAssetFont(String filePath, String name) {
        FontItem item = new FontItem();
        item.category = "assets_fonts";
        item.filePath = filePath;
        item.fontName = name;

        return item;
    }

    /**
     * Absent keys give null through the optString fallback. An asset font without a family name
     * takes its name from FontRegistry by path, and an unknown path gives "".
     */
    public static FontItem fromJson(JSONObject object) {
        FontItem item = new FontItem();
        item.category = object.optString("fontCategory", null);
        item.subcategory = object.optString("fontSubcategory", null);
        item.filePath = object.optString("fontPath", null);
        String fontFamilyName = object.optString("fontFamilyName", null);
        if (ObjectUtils.isEmpty(fontFamilyName) && "assets_fonts".equals(item.category)) {
            fontFamilyName = FontRegistry.getDisplayName(item.filePath);
        }
        item.fontName = fontFamilyName;

        item.previewUrl = object.optString("fontPreview", null);
        item.url = object.optString("fontUrl", null);
        item.premium = object.optBoolean("prem", false);

        return item;
    }

    /**
     * Premium and download progress are not copied, so the copy has premium false and progress 0;
     * equality still holds because the three compared fields are copied.
     */
    public FontItem copy() {
        FontItem item = new FontItem();
        item.category = this.category;
        item.filePath = this.filePath;
        item.fontName = this.fontName;
        item.subcategory = this.subcategory;
        item.previewUrl = this.previewUrl;
        item.url = this.url;

        return item;
    }

    public String getFileName() {
        if (ObjectUtils.isEmpty(filePath)) {
            return "";
        }

        // Keeps the text after the last slash, e.g. "/data/fonts/a.ttf" gives "a.ttf"; with no
        // slash lastIndexOf is -1 and the whole path is returned.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    public boolean isAsset() {
        return "assets_fonts".equals(category);
    }

    public boolean isExtra() {
        return "extra_fonts".equals(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof FontItem))
            return false;
        FontItem other = (FontItem) obj;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        if (category == null) {
            if (other.category != null)
                return false;
        } else if (!category.equals(other.category))
            return false;
        if (fontName == null) {
            if (other.fontName != null)
                return false;
        } else if (!fontName.equals(other.fontName))
            return false;

        return true;
    }

    public boolean isGoogle() {
        return "g_fonts".equals(category);
    }

    public boolean isUser() {
        return "user_fonts".equals(category);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        result = prime * result + ((fontName == null) ? 0 : fontName.hashCode());

        return result;
    }

    /**
     * The org.json put with a null value removes the key, so null fields are left out, and
     * fromJson reads them back as null through its fallbacks.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("fontCategory", category);
        object.put("fontSubcategory", subcategory);
        object.put("fontPath", filePath);
        object.put("fontFamilyName", fontName);
        object.put("fontPreview", previewUrl);
        object.put("fontUrl", url);
        object.put("prem", premium);

        return object;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[fontPath=");
        builder.append(filePath);
        builder.append(", ");
        builder.append("fontCategory=");
        builder.append(category);
        builder.append(", ");
        builder.append("fontFamilyName=");
        builder.append(fontName);
        builder.append(", ");
        builder.append("hash=");
        builder.append(hashCode());
        builder.append("]");

        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is path, category, name, url, premium, matching the Parcel constructor;
        // premium is stored as 1 or 0.
        dest.writeString(this.filePath);
        dest.writeString(this.category);
        dest.writeString(this.fontName);
        dest.writeString(this.url);
        dest.writeInt(this.premium ? 1 : 0);
    }
}
