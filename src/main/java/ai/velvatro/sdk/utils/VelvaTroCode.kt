package ai.velvatro.sdk.utils

/**
 * Error codes the SDK reports to its callbacks.
 */
enum class VelvaTroCode(val code: Int) {
    /** The service could not be reached, or did not answer in time. */
    ERROR_NO_CONNECTIVITY(-1001),
    /** The service answered with something the SDK cannot read. */
    ERROR_INVALID_RESPONSE(-1002),
    /** The SDK was used before autoInstance. */
    ERROR_NOT_INITIALIZED(-1003)
}
