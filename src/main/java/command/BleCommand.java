package command;

/**
 * 蓝牙指令(加密前的明文),经 BleUtils.sendCommand 发送
 */
public class BleCommand {

    /**
     * 获取设备上保存的历史电压个数,设备回复 e7 + 3字节个数
     */
    public static final byte[] GET_HISTORY_COUNT = {(byte) 0xe7, 0x01};
    /**
     * 行程结束后同步,设备同样回复历史电压个数
     */
    public static final byte[] SYNC_TRIP = {(byte) 0xe7, 0x02};
    /**
     * 历史电压页面的重新同步,设备同样回复历史电压个数
     */
    public static final byte[] SYNC_HISTORY = {(byte) 0xe7, 0x03};
    /**
     * 开始:设备回复电池类型 e801 + 模式 + 类型
     */
    public static final byte[] START = {(byte) 0xe8, 0x01};
    /**
     * 结束:设备回复电量与电压参数表 e901
     */
    public static final byte[] STOP = {(byte) 0xe9, 0x01};
    /**
     * 不需要获取历史电压,传输结束
     */
    public static final byte[] END_HISTORY = {(byte) 0xe3, 0x01};
    /**
     * 打火指令
     */
    public static final byte[] IGNITION = {(byte) 0xe6, 0x01};
    /**
     * 充电测试第一步,设备回复 fefefe
     */
    public static final byte[] chargeTestStart = {(byte) 0xea, 0x01};
    /**
     * 充电测试第二步,设备回复 fe + 状态 + 空载电压 + 充电电压
     */
    public static final byte[] chargeTestNext = {(byte) 0xea, 0x02};
}
