/*
 * Holds one promoted app as a button text and a link, passed from the splash screen to the main
 * screen in a Parcelable list. The Parcel constructor must read the two strings in the order
 * writeToParcel writes them.
 */
package com.solritix.furniture.mods.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One app promoted on the detail screen: the button text and the app's package name.
 */
public class MoreLinkItem implements Parcelable {
    private final String text;
    private final String link;

    public MoreLinkItem(String text, String link) {
        this.text = text;
        this.link = link;
    }

    protected MoreLinkItem(Parcel in) {
        text = in.readString();
        link = in.readString();
    }

    public static final Creator<MoreLinkItem> CREATOR = new Creator<MoreLinkItem>() {
        @Override
        public MoreLinkItem createFromParcel(Parcel in) {
            return new MoreLinkItem(in);
        }

        @Override
        public MoreLinkItem[] newArray(int size) {
            return new MoreLinkItem[size];
        }
    };

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(link);
    }
}
