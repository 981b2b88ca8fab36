// Stand-in for the yancy ImageSelector library's ImageConfig (library not served): how many pictures
// ImageSelector.open lets the user pick.
package com.yancy.imageselector;

public class ImageConfig {
    final boolean mutiSelect;
    final int maxSize;

    private ImageConfig(Builder builder) {
        mutiSelect = builder.mutiSelect;
        maxSize = builder.maxSize;
    }

    public static class Builder {
        private boolean mutiSelect;
        private int maxSize = 9;

        /**
         * The loader and the colours below dress the library's own grid; Android's picker, which
         * ImageSelectorActivity opens, draws its own.
         */
        public Builder(ImageLoader imageLoader) {
        }

        public Builder steepToolBarColor(int color) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            return this;
        }

        public Builder titleTextColor(int color) {
            return this;
        }

        /** the camera tile of the library's grid; Android's picker brings what it has */
        public Builder showCamera() {
            return this;
        }

        public Builder mutiSelect() {
            mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
