package ai.velvatro.sdk.network

/**
 * A request that could not be completed, with a VelvaTroCode.
 */
class VelvaTroNetworkException(val code: Int, message: String) : Exception(message)
