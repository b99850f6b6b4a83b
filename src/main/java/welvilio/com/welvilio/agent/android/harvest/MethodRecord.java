/*
 * An empty type with no fields; TraceHarvester creates one MethodInfo builder per instance without
 * reading it.
 */
package welvilio.com.welvilio.agent.android.harvest;

public final class MethodRecord {

}
