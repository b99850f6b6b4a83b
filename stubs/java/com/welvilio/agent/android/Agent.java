/*
 * Stand-in for the Welvilio APM agent's holder of the running agent
 * (com.welvilio.agent.android.Agent, vendor SDK, not served). Welvilio.start sets it.
 */
package com.welvilio.agent.android;

public final class Agent {

	private static volatile AgentImpl impl;

	private Agent() {
	}

	public static AgentImpl getImpl() {
		return impl;
	}

	static void setImpl(AgentImpl agent) {
		impl = agent;
	}
}
