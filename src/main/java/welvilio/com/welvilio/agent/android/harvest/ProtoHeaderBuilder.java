/*
 * Builds the transfer header from an AgentInfo and returns a new builder on each call. The app id
 * comes from its configuration, the app version from the static app info, the device id from the
 * DeviceInfo identifier and the device IP from the connection info.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.sdk.proto.PBSDKTransfer;

public final class ProtoHeaderBuilder {
    private AgentInfo agentInfo;

    public ProtoHeaderBuilder(AgentInfo agentInfo) {
        this.agentInfo = agentInfo;
    }

    // 构建 SDKProtoHeader
    public final PBSDKTransfer.SDKProtoHeader.Builder buildHeader() {
        PBSDKTransfer.SDKProtoHeader.Builder header = PBSDKTransfer.SDKProtoHeader.newBuilder();

        // 设置 AppId
        header.setAppid(agentInfo.getAppConfig().getAppId());

        // 设置 AppVersion
        header.setAppVersion(AgentInfo.getAppInfo().getAppVersion());

        // Uses whichever identifier DeviceInfo's fallback chain produced.
        header.setDeviceId(agentInfo.getDeviceInfo().getImei());
        header.setDeviceIp(agentInfo.getConnectionInfo().getDeviceIp());

        return header;
    }
}
