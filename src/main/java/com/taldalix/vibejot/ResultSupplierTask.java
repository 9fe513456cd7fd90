package com.taldalix.vibejot;

/**
 * Holds no state besides the selector, so the same selector always makes the same call.
 */
public final class ResultSupplierTask implements callbacks.Action {
    /** Picks which value {@link #call()} supplies. */
    public final int selector;

    public ResultSupplierTask(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object call() {
        // Selectors 0 to 4 return CommonsdkPrivacyPlugin URLs. Every other value returns a
        // NativePayHandler callback registration.
        switch (this.selector) {
            case 0:
                return CommonsdkPrivacyPlugin.privateUrl();
            case 1:
                return CommonsdkPrivacyPlugin.agreementUrl();
            case 2:
                return CommonsdkPrivacyPlugin.vipAgreementUrl();
            case 3:
                return CommonsdkPrivacyPlugin.childPrivateUrl();
            case 4:
                return CommonsdkPrivacyPlugin.browseUrl();
            default:
                return NativePayHandler.createAlipayCallbackRegistration();
        }
    }
}
