package app.callbacks

/**
 * Marker of the callbacks that lists hand their items' events to.
 */
interface Listener
