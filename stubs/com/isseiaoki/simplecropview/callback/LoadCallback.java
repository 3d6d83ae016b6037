package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for the crop view library's LoadCallback: told whether
 * {@link com.isseiaoki.simplecropview.CropImageView#startLoad} could decode the image.
 */
public interface LoadCallback {
    void onSuccess();

    void onError();
}
