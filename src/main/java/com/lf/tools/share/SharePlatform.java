package com.lf.tools.share;

/**
 * Share targets: third-party SDK shares and the *_LOCAL shares through the system apps.
 */
public enum SharePlatform {
    QQ, WEIXIN, QQ_ZONE, WEIXIN_FRIEND, SINA, QQ_LOCAL, WX_LOCAL, QQZONE_LOCAL, WXCIRCLE_LOCAL, SINA_LOCAL
}
