package com.dorneno.library.utils;

/**
 * Callback handler for read/write permissions
 */
public interface ReadWriteCallback {

    /**
     * 用户拒绝了权限，请求再次获取
     *
     * @param path 文件路径
     */
    void onPermissionDenied(String path, int requestCode);

    /**
     * 用户拒绝了权限并不再请求，注意：需要先关闭我们应用程序的页面。
     */
    void onFailed(String messageResId);
}
