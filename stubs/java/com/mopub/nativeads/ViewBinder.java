// Stand-in for MoPub's native-ad ViewBinder: its Builder takes the layout and view ids the callers pass
// and keeps none of them, as no ad is ever rendered.
package com.mopub.nativeads;

public class ViewBinder {

    private ViewBinder() {
    }

    public static class Builder {

        public Builder(int layoutId) {
        }

        public Builder titleId(int titleId) {
            return this;
        }

        public Builder textId(int textId) {
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
