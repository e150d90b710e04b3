/*
 * Carries one catalogue row between screens as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order: id, title, description, image list, pack array.
 * Reordering either one garbles every item passed through an Intent or Bundle.
 */
package com.solritix.furniture.mods.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One map or mod of the catalogue: its images and pack files lie on the file server under
 * /ftp/addons/<id>/.
 */
public class MapItem implements Parcelable {
    private final int id;
    private final String titleName;
    private final String textDescription;
    private final ArrayList<String> imagesLinks;
    /**
     * Pack file names; DialogLoadAdFragment indexes this array with a pack row position.
     */
    private final String[] namesPack;

    public MapItem(int id, String titleName, String textDescription, ArrayList<String> imagesLinks, String[] namesPack) {
        this.id = id;
        this.titleName = titleName;
        this.textDescription = textDescription;
        this.imagesLinks = imagesLinks;
        this.namesPack = namesPack;
    }

    protected MapItem(Parcel in) {
        id = in.readInt();
        titleName = in.readString();
        textDescription = in.readString();
        // createStringArrayList matches writeStringList below, and a null list written there comes
        // back as null.
        imagesLinks = in.createStringArrayList();
        namesPack = in.createStringArray();
    }

    public static final Creator<MapItem> CREATOR = new Creator<MapItem>() {
        @Override
        public MapItem createFromParcel(Parcel in) {
            return new MapItem(in);
        }

        @Override
        public MapItem[] newArray(int size) {
            return new MapItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getTextDescription() {
        return textDescription;
    }

    public ArrayList<String> getImagesLinks() {
        // Returns the list itself, not a copy, so a caller that changes it changes this item.
        return imagesLinks;
    }

    public String[] getNamesPack() {
        return namesPack;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(titleName);
        dest.writeString(textDescription);
        dest.writeStringList(imagesLinks);
        dest.writeStringArray(namesPack);
    }
}
