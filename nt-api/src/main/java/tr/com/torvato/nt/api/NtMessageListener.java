/*
 * Callback type whose implementers handle an NtMessageEvent passed to onMessage.
 */
package tr.com.torvato.nt.api;

public interface NtMessageListener {

    public void onMessage(NtMessageEvent event);

}
