// Stand-in for the WeChat share library's ShareInfo: what to share (an image, or a web page).
package com.fenmetix.library.tencentshare.model;

public class ShareInfo {
    public String imagePath;
    public String title;
    public String description;
    public String url;
}
