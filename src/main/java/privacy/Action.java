package privacy;

import kotlin.jvm.functions.Function0;

/**
 * Supplies a policy URL when invoked; it is the fromSdk block that CommonsdkPrivacyPlugin's
 * replyPolicyUrl takes.
 */
public interface Action extends Function0<String> {
}
