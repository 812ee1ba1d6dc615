package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform list (com.umeng.socialize), which cannot be had: the
 * platforms the app configures, each with the label shown in the picker and the package of the app
 * that receives the ACTION_SEND intent (SMS goes by a smsto: intent instead).
 */
public enum SHARE_MEDIA {
    WEIXIN("WeChat", "com.tencent.mm"),
    WEIXIN_CIRCLE("WeChat Moments", "com.tencent.mm"),
    QZONE("Qzone", "com.qzone"),
    QQ("QQ", "com.tencent.mobileqq"),
    SMS("SMS", null);

    private final String label;
    private final String packageName;

    SHARE_MEDIA(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    /** The receiving app's package, or null for SMS. */
    public String getPackageName() {
        return packageName;
    }
}
