/*
 * A Runnable that posts an empty message with what 5 to the agent's handler, unless the agent
 * status reports paused.
 */
package welvilio.com.welvilio.agent.android.harvest;

import welvilio.core.AgentStatus;

import com.welvilio.agent.android.Agent;

public final class FlushTask implements Runnable {

    /**
     * The implementation is captured at construction, so the task keeps using the one present
     * then.
     */
    private com.welvilio.agent.android.AgentImpl agent = Agent.getImpl();

    public FlushTask() {
    }

    @Override
    public final void run() {
        if (!AgentStatus.getInstance().isPaused()) this.agent.getHandler().sendEmptyMessage(5);
    }

}
