package com.bytedance.sdk.openadsdk;

/** STAND-IN for the vendor SDK, not the vendor's code: holds the dislike callback. */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
