/*
 * Stand-in for the phone's SMS API (JSR 120, javax.wireless.messaging), which no package served
 * here provides. Only the members the MIDlet calls.
 */
package javax.wireless.messaging;

public interface Message {
}
