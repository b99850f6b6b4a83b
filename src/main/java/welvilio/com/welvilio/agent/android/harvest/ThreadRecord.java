package welvilio.com.welvilio.agent.android.harvest;

/**
 * Element type of TraceHarvester's pending thread map. Like MethodRecord it declares no fields.
 */
public final class ThreadRecord {

}
