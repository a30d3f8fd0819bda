package com.ksc.onelogin.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OneLogin SDK's auth-page theme, called members only. The stand-in draws no
 * auth page; the theme keeps each setting it was built with: settings maps the Builder method's
 * name (e.g. "setDialogTheme") to its arguments.
 */
public class OneLoginThemeConfig {

    public final Map<String, List<Object>> settings;

    private OneLoginThemeConfig(Map<String, List<Object>> settings) {
        this.settings = Collections.unmodifiableMap(settings);
    }

    public static class Builder {
        private final Map<String, List<Object>> settings = new LinkedHashMap<>();

        private Builder set(String name, Object... args) {
            settings.put(name, Arrays.asList(args));
            return this;
        }

        public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y, boolean isBottom, boolean isWebViewDialog) {
            return set("setDialogTheme", isDialog, width, height, x, y, isBottom, isWebViewDialog);
        }

        public Builder setAuthNavReturnImgView(String image, int width, int height, boolean hidden, int offsetX) {
            return set("setAuthNavReturnImgView", image, width, height, hidden, offsetX);
        }

        public Builder setLogoImgView(String image, int width, int height, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return set("setLogoImgView", image, width, height, hidden, offsetY, offsetBottomY, offsetX);
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return set("setNumberView", color, size, offsetY, offsetBottomY, offsetX);
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetBottomY, int offsetX) {
            return set("setSwitchView", text, color, size, hidden, offsetY, offsetBottomY, offsetX);
        }

        public Builder setLogBtnLayout(String image, int width, int height, int offsetY, int offsetBottomY, int offsetX) {
            return set("setLogBtnLayout", image, width, height, offsetY, offsetBottomY, offsetX);
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return set("setLogBtnTextView", text, color, size);
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return set("setSloganView", color, size, offsetY, offsetBottomY, offsetX);
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX, boolean isCheckboxHidden) {
            return set("setPrivacyLayout", width, offsetY, offsetBottomY, offsetX, isCheckboxHidden);
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig(new LinkedHashMap<>(settings));
        }
    }
}
