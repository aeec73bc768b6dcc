package ie.welvitec.welvitec_android.livedata

/** A one-off message from a view model to its view. */
class Event<out T>(val content: T)

/**
 * Wraps any value, Unit included, so a view model can send it as a one-off Event.
 */
fun <T> T.toEvent() = Event(this)
