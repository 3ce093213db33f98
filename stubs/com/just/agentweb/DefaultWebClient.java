// Stand-in for AgentWeb's DefaultWebClient: only the OpenOtherPageWays option the app passes.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        ASK
    }
}
