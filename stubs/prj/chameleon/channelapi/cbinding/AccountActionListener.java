// Stand-in for the channel SDK's listener of account actions begun on the channel's side.
package prj.chameleon.channelapi.cbinding;

public interface AccountActionListener {

    void onAccountLogout();
}
