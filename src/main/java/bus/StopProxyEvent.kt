package bus

/**
 * Published when the running connection must be stopped before another server is used.
 */
class StopProxyEvent
