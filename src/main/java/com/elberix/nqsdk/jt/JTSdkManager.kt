/*
 * Scans for, connects to and exchanges commands with BLE devices through one BLESSED central
 * manager held by a singleton. initialize must run first, because the central manager and context
 * are lateinit. Scan results are filtered by manufacturer advertising data or by name, cached, and
 * posted to the scan listener on the main thread. Connecting bonds the device if it is unbonded
 * and enables notifications once services are found; Connected is reported only when both the
 * command and battery characteristics notify. Outgoing 16-byte frames are AES-encrypted and
 * written to the write characteristic, and incoming notifications are decrypted and dispatched by
 * their first byte to every registered BleListener.
 */
package com.elberix.nqsdk.jt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.welie.blessed.BluetoothCentralManager
import com.welie.blessed.BluetoothCentralManagerCallback
import com.welie.blessed.BluetoothPeripheral
import com.welie.blessed.BluetoothPeripheralCallback
import com.welie.blessed.BondState
import com.welie.blessed.ConnectionPriority
import com.welie.blessed.ConnectionState
import com.welie.blessed.GattStatus
import com.welie.blessed.HciStatus
import com.welie.blessed.WriteType
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import timber.log.Timber

/**
 * Permission lint is suppressed for the whole object, so callers must already hold the Bluetooth
 * scan and connect permissions before calling any method that touches the adapter.
 */
@SuppressLint("MissingPermission")
object JTSdkManager {

    /**
     * Set only by initialize; startScanning, stopScan, connect and connectBleWithMac throw
     * UninitializedPropertyAccessException if called before it.
     */
    lateinit var centralManager: BluetoothCentralManager

    /**
     * The setter keeps bleDeviceName and bleDeviceMac in step: assigning a peripheral copies its
     * name and address, and assigning null clears both. Because connect assigns it before any
     * result arrives, they describe the last attempted device, not a confirmed connection.
     */
    private var mCurrConnPeripheral: BluetoothPeripheral? = null
        set(value) {
            if (value == null) {
                bleDeviceName = null
                bleDeviceMac = null
            } else {
                bleDeviceName = value.name
                bleDeviceMac = value.address
            }
            field = value
        }
    private lateinit var context: Context
    private var mScanListener: ScanListener? = null

    /**
     * Incoming data arrives on the 9002 notify characteristic and commands go out on the 9001
     * write characteristic of this service; 180F and 2A19 are the standard Battery Service and
     * Battery Level characteristic.
     */
    val BLE_SERVICE_UUID: UUID = UUID.fromString("00009000-0000-1000-8000-57616C6B697A")
    val BLE_CHARACTERISTIC_NOTIFY_UUID: UUID = UUID.fromString("00009002-0000-1000-8000-57616C6B697A")
    val BLE_STANDARD_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    val BLE_CHARACTERISTIC_WRITE_UUID: UUID = UUID.fromString("00009001-0000-1000-8000-57616C6B697A")
    val BATTERY_SERVICE_UUID: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    val BATTERY_LEVEL_CHARACTERISTIC_UUID: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")

    var TAG = "BluetoothHandler"

    // 上次连接的 BLE 设备名称
    var bleDeviceName: String? = null

    // 上次连接的 BLE Mac 地址
    var bleDeviceMac: String? = null

    /**
     * Given to the central manager so its callbacks run on the main looper; onDiscovered also
     * posts scan results through it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Every send method returns false unless this is Connected, and only connectSuccess sets that
     * value.
     */
    var bleConnectState = BleConnectState.Unconnected
    private var mPeripheralList = ArrayList<BluetoothPeripheral>()
    /**
     * Plain lists iterated in the callbacks; register and unregister skip duplicates and absent
     * entries.
     */
    private val mBleConnectStateListener = ArrayList<BleConnectStateListener>()
    private val mBleListener = ArrayList<BleListener>()

    /**
     * Callback for central
     */
    private val bluetoothCentralManagerCallback = object: BluetoothCentralManagerCallback() {
            // When a matching peripheral is found, cache it and report it to the scan listener
            override fun onDiscovered(peripheral: BluetoothPeripheral, scanResult: ScanResult) {
                Timber.i( "Found peripheral '${peripheral.name}' with RSSI ${scanResult.rssi}")


                // 查看广播数据，判断是否为加推设备
                val isElbeRixDevice = run {
                    // The device counts as a match when the first two bytes of its
                    // manufacturer-specific data equal the two bytes of ADVERTISING_FF.
                    var isContainer = false
                    // On API 33 and above the raw AD structure of type 255 (0xFF, manufacturer
                    // specific data) is read, and its payload begins with the manufacturer
                    // identifier.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val bytes = scanResult.scanRecord?.advertisingDataMap?.get(255)

                        bytes?.let {
                            // Payloads shorter than two bytes never match.
                            if (bytes.size >= 2) {
                                if (bytes[0] == ADVERTISING_FF[0] && bytes[1] == ADVERTISING_FF[1]) {
                                    isContainer = true
                                }
                            }
                        }
                    } else {
                        // Older releases expose the manufacturer ID only as the SparseArray key,
                        // so it is turned back into bytes with ArrayUtil.int2byte before
                        // comparing.
                        val scanRecordBytes = scanResult.scanRecord?.bytes
                        val manufacturerSpecificData = scanResult.scanRecord?.manufacturerSpecificData
                        manufacturerSpecificData?.let {
                            for (i in 0 until manufacturerSpecificData.size()) {
                                val manufacturerIdByteArray = ArrayUtil.int2byte(manufacturerSpecificData.keyAt(i))
                                Timber.i( "manufacturerIdByteArray: ${ArrayUtil.toHex(manufacturerIdByteArray)}}")

                                if (manufacturerIdByteArray!=null&&manufacturerIdByteArray.size >= 2) {
                                    if (manufacturerIdByteArray[0] == ADVERTISING_FF[0] && manufacturerIdByteArray[1] == ADVERTISING_FF[1]) {
                                        isContainer = true
                                        // Stops at the first matching manufacturer entry.
                                        break
                                    }
                                }
                            }
                        }

                        Timber.i( "scanRecordBytes = ${ArrayUtil.toHex(scanRecordBytes)}")
                    }
                    isContainer
                }

                // Matched devices are accepted whatever their name; all others must pass
                // isNameMatch or are dropped before they reach the cache or the listener.
                if (isElbeRixDevice) {
                    // 如果是加推设备，直接显示，并标记为加推设备
                    peripheral.setElbeRixDevice(true)
                    Timber.i( "加推设备 name = ${peripheral.name}")
                } else {
                    // 不是加推设备，判断是否为我们关注的名字
                    val isMatchName = isNameMatch(peripheral.name)
                    if (!isMatchName) {
                        return
                    }
                }

                Timber.i( "发现匹配设备 Found peripheral '${peripheral.name}' with RSSI ${scanResult.rssi}")

                // 缓存扫描到的设备
                if (addNewBlePeripheral(peripheral)) {
                    handler.post {
                        mScanListener?.onScanResult(peripheral)
                    }
                }
            }

            // Case-insensitive substring test against every entry of BleNameList; for example
            // "X-PEN 01" matches an entry "pen". A null name never matches.
            private fun isNameMatch(bleName: String?): Boolean {
                if (bleName == null) return false

                for (it in BleNameList) {
                    if (bleName.lowercase().contains(it.lowercase())) {
                        return true
                    }
                }
                return false
            }


            override fun onConnecting(peripheral: BluetoothPeripheral) {
                Timber.i( "connecting to '${peripheral.name}'")
                bleConnectState = BleConnectState.Connecting
                mBleConnectStateListener.forEach {
                    it.onBleConnectStateChanged(BleConnectState.Connecting)
                }
            }

            // State stays Connecting here; Connected is set only after notifications are enabled,
            // in onNotificationStateUpdate.
            override fun onConnected(peripheral: BluetoothPeripheral) {
                Timber.i( "connected to '${peripheral.name}'")
            }

            // mCurrConnPeripheral is kept, but because the state is no longer Connected, every
            // send returns false and disconnect does nothing.
            override fun onDisconnected(peripheral: BluetoothPeripheral, status: HciStatus) {
                Timber.i( "disconnected '${peripheral.name}' status = $status")
                bleConnectState = BleConnectState.Disconnected
                mBleConnectStateListener.forEach {
                    it.onBleConnectStateChanged(BleConnectState.Disconnected)
                }
            }

            override fun onConnectionFailed(peripheral: BluetoothPeripheral, status: HciStatus) {
                Timber.e("failed to connect to '${peripheral.name}'")
                bleConnectState = BleConnectState.ConnectionFailed
                mBleConnectStateListener.forEach {
                    it.onBleConnectStateChanged(BleConnectState.ConnectionFailed)
                }
            }

            // When the adapter turns on, scanning restarts with a null listener, which replaces
            // any listener set earlier: devices are still cached, but nobody is told about them.
            override fun onBluetoothAdapterStateChanged(state: Int) {
                Timber.i( "bluetooth adapter changed state to $state")

                if (state == BluetoothAdapter.STATE_ON) {
                    centralManager.startPairingPopupHack()

                    // 开始扫描设备
                    startScanning(null)
                }
            }
        }

    /**
     * 设备连接成功后与之交互的回调
     */
    private val bluetoothPeripheralCallback = object: BluetoothPeripheralCallback() {

            // Listeners receive BondingFailed, but bleConnectState keeps its previous value.
            override fun onBondingFailed(peripheral: BluetoothPeripheral) {
                // 绑定失败，断开当前连接
                Timber.e("onBondingFailed: peripheral = $peripheral")

                peripheral.disconnectWhenBluetoothOff()
                mBleConnectStateListener.forEach {
                    it.onBleConnectStateChanged(BleConnectState.BondingFailed)
                }
            }

            // BLESSED queues these GATT operations and runs them in order; each startNotify
            // completes later in onNotificationStateUpdate.
            override fun onServicesDiscovered(peripheral: BluetoothPeripheral) {
                // 连接上了之后，将连接的优先级调整到高优先级
                peripheral.requestConnectionPriority(ConnectionPriority.HIGH)
                peripheral.services.forEach {
                    Timber.e("onServicesDiscovered: service uuid = ${it.uuid}")
                }
                peripheral.startNotify(BLE_SERVICE_UUID, BLE_CHARACTERISTIC_NOTIFY_UUID)
                peripheral.startNotify(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID)
            }

            override fun onMtuChanged(peripheral: BluetoothPeripheral, mtu: Int, status: GattStatus) {
                Timber.i( "onMtuChanged: mtu = $mtu status = $status")
            }

            // Both notifications and battery read results from sendReadBatteryLevel arrive here.
            override fun onCharacteristicUpdate(peripheral: BluetoothPeripheral, value: ByteArray, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
                Timber.i( "onCharacteristicUpdate 接收到 UUID = ${characteristic.uuid} value = ${ArrayUtil.toHex(value)} status = $status")
                handleOtaCmdReceived(peripheral, characteristic, value)
            }


            // Called once for each characteristic whose notification state changes.
            override fun onNotificationStateUpdate(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, status: GattStatus) {
                if (status == GattStatus.SUCCESS) {
                    val isNotifying = peripheral.isNotifying(characteristic)
                    Timber.i( "SUCCESS: Notify set to '$isNotifying' for ${characteristic.uuid}")

                    // If either service or characteristic is missing, getCharacteristic gives no
                    // entry that can match, containsAll stays false, and Connected is never
                    // reported.
                    val values = listOf(
                        peripheral.getCharacteristic(BLE_SERVICE_UUID, BLE_CHARACTERISTIC_NOTIFY_UUID),
                        peripheral.getCharacteristic(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID)
                    )

                    // The state check makes connectSuccess fire once per connection, even if
                    // notification updates repeat.
                    if (peripheral.notifyingCharacteristics.containsAll(values)
                        && bleConnectState != BleConnectState.Connected) {
                        Timber.i( "全部特征已经 Notify peripheral = $peripheral")
                        connectSuccess()
                    }
                } else {
                    Timber.e("ERROR: Changing notification state failed for ${characteristic.uuid} ($status)")
                }
            }
        }


    /**
     * 初始化
     */
    fun initialize(context: Context) {
        Timber.i("initializing BluetoothHandler")

        // The application context is stored so that an Activity passed in is not kept alive by
        // this singleton.
        this.context = context.applicationContext
        centralManager = BluetoothCentralManager(this.context, bluetoothCentralManagerCallback, handler)
    }

    /**
     * Returns true only when no cached peripheral has the same name and address; ArrayList.add
     * always returns true, so the result reflects the duplicate check alone.
     */
    @Synchronized
    private fun addNewBlePeripheral(newBlePeripheral: BluetoothPeripheral): Boolean =
        mPeripheralList.firstOrNull { it.name == newBlePeripheral.name && it.address == newBlePeripheral.address } == null && mPeripheralList.add(newBlePeripheral)


    @Synchronized
    private fun clearCachePeripheralList() {
        mPeripheralList.clear()
    }

    /**
     * Matches on address only, so it finds a device even after its advertised name changes.
     */
    @Synchronized
    fun findPeripheralWithMac(mac: String): BluetoothPeripheral? {
        return mPeripheralList.firstOrNull { it.address == mac }
    }

    /**
     * 开始扫描设备
     */
    fun startScanning(scanListener: ScanListener?) {
        // Clearing the cache means devices found in an earlier scan are reported again to the new
        // listener.
        mScanListener = scanListener
        clearCachePeripheralList()
        // If a scan is already running it is left going, and only the listener and cache change;
        // no service filter is given, so filtering happens entirely in onDiscovered.
        if (centralManager.isNotScanning) {
            Timber.i( "BLE_SERVICE_UUID = $BLE_SERVICE_UUID")
            // 暂时不指定服务
            centralManager.scanForPeripherals()
        }
    }

    fun stopScan() {
        centralManager.stopScan()
    }

    /**
     * Calls the hidden BluetoothDevice.isConnected through reflection. It returns false only when
     * that call succeeds and reports false; if the method is missing, inaccessible or throws, the
     * result is true.
     */
    fun isMatch(bondedDevice: BluetoothDevice): Boolean {
        try {
            val method: Method = BluetoothDevice::class.java.getDeclaredMethod("isConnected")
            method.isAccessible = true
            val result = method.invoke(bondedDevice) as Boolean

            Timber.i("isMatch ${bondedDevice.name} isConnected = $result")

            if (!result) {
                return false
            }

        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

        return true
    }

    /**
     * 扫描设备的回调
     */
    interface ScanListener {
        fun onScanResult(peripheral: BluetoothPeripheral)
    }

    /**
     * 连接状态改变的回调
     */
    fun registerConnectStateListener(listener: BleConnectStateListener) {
        if (!mBleConnectStateListener.contains(listener)) {
            mBleConnectStateListener.add(listener)
        }
    }

    fun unregisterConnectStateListener(listener: BleConnectStateListener) {
        if (mBleConnectStateListener.contains(listener)) {
            mBleConnectStateListener.remove(listener)
        }
    }

    fun registerBleListener(listener: BleListener) {
        if (!mBleListener.contains(listener)) {
            mBleListener.add(listener)
        }
    }

    fun unregisterBleListener(listener: BleListener) {
        if (mBleListener.contains(listener)) {
            mBleListener.remove(listener)
        }
    }

    /**
     * 根据设备 mac 地址连接设备
     * @param mac String 需要连接的设备 Mac 地址
     */
    fun connectBleWithMac(mac: String) {
        Timber.i("准备连接蓝牙（connectBleWithMac）")
        val peripheral = centralManager.getPeripheral(mac)
        if (peripheral.state != ConnectionState.CONNECTING && peripheral.state != ConnectionState.CONNECTED) {
            connect(peripheral)
        }
    }

    /**
     * 连接设备
     * @param peripheral BluetoothPeripheral 需要连接的设备
     */
    fun connect(peripheral: BluetoothPeripheral) {
        Timber.i("准备连接蓝牙（connect）")
        // An unbonded device goes through createBond with the peripheral callback; a bonded one is
        // connected directly. Both paths end in the same callback chain.
        if (peripheral.bondState == BondState.NONE) {
            // 未绑定，首先进行绑定
            centralManager.createBond(peripheral, bluetoothPeripheralCallback)
        } else {
            // 已绑定，直接连接
            centralManager.connect(peripheral, bluetoothPeripheralCallback)
        }

        mCurrConnPeripheral = peripheral
    }

    // 断开蓝牙连接
    fun disconnect() {
        // Only acts while Connected; in any other state the call does nothing and
        // mCurrConnPeripheral is kept.
        if (mCurrConnPeripheral != null && bleConnectState == BleConnectState.Connected) {
            mCurrConnPeripheral?.disconnectWhenBluetoothOff()
            mCurrConnPeripheral = null
        }
    }

    /**
     * Public, so a caller can force the Connected state; listeners are notified on the calling
     * thread.
     */
    fun connectSuccess() {
        bleConnectState = BleConnectState.Connected
        mBleConnectStateListener.forEach {
            it.onBleConnectStateChanged(BleConnectState.Connected)
        }
    }

    fun onCharacteristicWrite(
        peripheral: BluetoothPeripheral,
        value: ByteArray,
        characteristic: BluetoothGattCharacteristic,
        status: GattStatus
    ) {
        Timber.i( "test1---onCharacteristicWrite 接收到 characteristic UUID = ${characteristic.uuid} value = ${ArrayUtil.toHex(value)} status = $status")
    }

    fun onDescriptorRead(peripheral: BluetoothPeripheral, value: ByteArray, descriptor: BluetoothGattDescriptor, status: GattStatus) {
        Timber.i( "test2---onDescriptorRead 接收到 descriptor UUID = ${descriptor.uuid} value = ${ArrayUtil.toHex(value)} status = $status")

    }

    fun onDescriptorWrite(peripheral: BluetoothPeripheral, value: ByteArray, descriptor: BluetoothGattDescriptor, status: GattStatus) {
        Timber.i( "test2---onDescriptorWrite 接收到 descriptor UUID = ${descriptor.uuid} value = ${ArrayUtil.toHex(value)} status = $status")
    }

    /**
     * The level comes back asynchronously through onCharacteristicUpdate and then
     * onElectricityLevel; the Boolean only says whether the read was queued.
     */
    private fun sendReadBatteryLevel():Boolean {
        if (bleConnectState != BleConnectState.Connected) {
            return false
        }

        return mCurrConnPeripheral?.readCharacteristic(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID) ?: false
    }

    /**
     * Writes the bytes unencrypted, unlike sendCommand.
     */
    fun sendCommandRaw(value:ByteArray, writeType: WriteType):Boolean {
        if (bleConnectState != BleConnectState.Connected) {
            return false
        }

        return mCurrConnPeripheral?.let {
            otaCmdWriteCharacteristic(it, value, writeType)
        } ?: false
    }

    /**
     * The command frames built below are 16 bytes, matching the 16-byte minimum that the receive
     * path requires after decryption.
     */
    fun sendCommand(value:ByteArray, writeType: WriteType):Boolean {
        if (bleConnectState != BleConnectState.Connected) {
            return false
        }

        Timber.i( "sendCommand data = ${ArrayUtil.toHex(value)}")

        // 加密
        val encrypted = AESUtil.encrypt(value, AESUtil.KEY)
        return mCurrConnPeripheral?.let {
            otaCmdWriteCharacteristic(it, encrypted, writeType)
        } ?: false
    }

    /**
     * 具体发送命令的地方
     * @param peripheral BluetoothPeripheral
     * @param value ByteArray
     * @param writeType WriteType
     * @return Boolean
     */
    private fun otaCmdWriteCharacteristic(peripheral: BluetoothPeripheral, value: ByteArray, writeType: WriteType): Boolean {
        val uuid = BLE_SERVICE_UUID
        val charUUID = BLE_CHARACTERISTIC_WRITE_UUID
        // The result tells whether BLESSED accepted the write, not whether the device received it.
        val success = peripheral.writeCharacteristic(uuid, charUUID, value, writeType)
        Timber.i( "otaCmdWriteCharacteristic uuid = $charUUID data = ${ArrayUtil.toHex(value)} result = $success")
        return success
    }

    /**
     * 处理接收到消息
     * @param peripheral BluetoothPeripheral
     * @param characteristic BluetoothGattCharacteristic
     * @param value ByteArray
     */
    private fun handleOtaCmdReceived(peripheral: BluetoothPeripheral, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        val uuid = characteristic.uuid
        // The battery level is the first byte of the value; an empty value is ignored.
        if (uuid == BATTERY_LEVEL_CHARACTERISTIC_UUID) {
            // 电池电量读取成功
            if (value.size == 0) {
                return
            }
            mBleListener.forEach {
                it.onElectricityLevel(value[0].toInt())
            }
        } else if(uuid == BLE_CHARACTERISTIC_NOTIFY_UUID){
            val data = AESUtil.decrypt(value, AESUtil.KEY)
            // Decrypted frames shorter than 16 bytes are dropped. Byte 0 is the command and byte 1
            // the parameter; toInt is signed, so 0xFF becomes -1.
            if(data.size<16){
                Timber.e( "接收到的数据长度与协议不一致，不进行处理（${ArrayUtil.toHex(data)}）")
                return
            }
            Timber.i( "接收到的数据 进行处理（${ArrayUtil.toHex(data)}）")
            val cmd = data[0]
            val param = data[1].toInt()

            // The reply codes handled here equal the request headers below plus 0x80 (0x01/0x81,
            // 0x02/0x82, 0x10/0x90, 0x22/0xA2, 0x30/0xB0, 0x31/0xB1); 0xA0 key events arrive
            // without a request. Unknown codes are ignored.
            if (cmd == CMD_RES_KEY_EVENT) {
                // 制笔上报按键信息
                mBleListener.forEach {
                    it.onKeyboardEvent(param)
                }
            } else if (cmd == CMD_RES_DEVICE_INFO) {
                // 制笔查询设备信息
                val macBytes = ByteArray(6)
                // Layout of the 0x81 reply: bytes 1-6 MAC, bytes 7-8 PID, bytes 9-11 version, each
                // passed on as a hex string.
                System.arraycopy(data,1,macBytes,0,6)
                val pidBytes = ByteArray(2)
                System.arraycopy(data,7,pidBytes,0,2)
                val verBytes = ByteArray(3)
                System.arraycopy(data,9,verBytes,0,3)

                Timber.e("macBytes = ${ArrayUtil.toHex(macBytes)} pidBytes = ${ArrayUtil.toHex(pidBytes)} verBytes = ${ArrayUtil.toHex(verBytes)} ")

                mBleListener.forEach {
                    it.onDeviceInfo(ArrayUtil.toHex(macBytes), ArrayUtil.toHex(pidBytes), ArrayUtil.toHex(verBytes))
                }

            } else if (cmd == CMD_RES_SLEEP_TIME) {
                // 制笔休眠时间
                val secondBytes = ByteArray(2)
                // The sleep time sits in bytes 2-3, little-endian. Parameter 0 is a read reply
                // given in whole minutes, for example 0x2C 0x01 gives 300 s and then 5; parameter
                // 1 acknowledges a set, which is always reported as success.
                System.arraycopy(data,2,secondBytes,0,2)

                val seconds = bytesToSeconds(secondBytes)
                Timber.e("seconds = ${seconds}")

                if (param == 0) {
                    mBleListener.forEach {
                        it.onReadSleepTime(seconds/60)
                    }
                } else if (param == 1) {
                    mBleListener.forEach {
                        it.onSleepTimeResult(true)
                    }
                }
            } else if (cmd == CMD_RES_PAIRING_STATUS) {
                // 制笔蓝牙配对状态
                mBleListener.forEach {
                    it.onBlePairingStatus(param != 0)
                }
            } else if (cmd == CMD_RES_SN) {
                //获取SN码
                val snBytes = ByteArray(12)
                // The serial number is bytes 1-12, reported as a 24-character hex string.
                System.arraycopy(data,1,snBytes,0,12)
                val sn = ArrayUtil.toHex(snBytes)
                mBleListener.forEach {
                    it.onSNCode(sn)
                }
            } else if (cmd == CMD_RES_FIND_MY) {
                // Find My 开关状态
                val isOpen = data[2] != 0.toByte()
                if (param == 0) {
                    mBleListener.forEach {
                        it.onFindMyStatus(isOpen)
                    }
                } else if (param == 1) {
                    mBleListener.forEach {
                        it.onFindMyStatus(isOpen)
                    }
                }
            } else if (cmd == CMD_RES_PAUSE_AUDIO) {
                mBleListener.forEach {
                    it.onAudioStop()
                }
            }
        }
    }

    /**
     * Little-endian: the first byte is the low byte, for example [0x2C, 0x01] gives 0x012C = 300.
     * Masking with 0xFF stops negative bytes from sign-extending; fewer than two bytes throws
     * IllegalArgumentException.
     */
    fun bytesToSeconds(seconds: ByteArray): Int {
        require(seconds.size >= 2) { "ByteArray must have at least 2 bytes" }

        // 确保按照小端序列处理字节
        val byte1 = seconds[0].toInt() and 0xFF
        val byte2 = seconds[1].toInt() and 0xFF

        // 将两个字节组合成一个16位整数
        return (byte2 shl 8) or byte1
    }


    /**
     * Only the low 16 bits are kept, so 65600 (0x10040) becomes [0x40, 0x00] and reads back as 64.
     */
    fun secondsToBytes(value: Int): ByteArray {
        // 将秒数转换为两个字节的ByteArray表示（小端序列）
        return byteArrayOf(
            (value and 0xFF).toByte(),
            ((value shr 8) and 0xFF).toByte()
        )
    }


    fun queryElectricityLevel():Boolean {
        return sendReadBatteryLevel()
    }

    /**
     * The reply arrives as 0xA2 with parameter 0.
     */
    fun getSleepTime():Boolean = sendCommand(byteArrayOf(
        CMD_REQ_SLEEP_TIME,
        0x00, // 获取休眠时长
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
        WriteType.WITHOUT_RESPONSE)

    /**
     * Takes minutes and sends seconds at bytes 2-3, so 5 becomes 300 and [0x2C, 0x01]. Above 1092
     * minutes the seconds pass 65535 and wrap. The reply arrives as 0xA2 with parameter 1.
     */
    fun setSleepTime(seconds:Int):Boolean {
        val secondsBytes = secondsToBytes(seconds * 60)
        Timber.i("setSleepTime seconds = ${seconds*60}  secondsBytes = ${ArrayUtil.toHex(secondsBytes)}")
        return sendCommand(byteArrayOf(
            CMD_REQ_SLEEP_TIME,
            0x01, // 设置休眠时长
            secondsBytes[0], secondsBytes[1],
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
            WriteType.WITHOUT_RESPONSE)
    }

    /**
     * The reply arrives as 0x81 with MAC, PID and version.
     */
    fun getDeviceInfo():Boolean = sendCommand(byteArrayOf(
        CMD_REQ_DEVICE_INFO,
        0x00, // 读取
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
        WriteType.WITHOUT_RESPONSE)

    /**
     * type.toByte keeps only the low 8 bits, so 257 is sent as 1.
     */
    fun sendPasteCmd(type: Int): Boolean = sendCommand(
        byteArrayOf(
            CMD_REQ_PASTE,
            type.toByte(), // code
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
        WriteType.WITHOUT_RESPONSE)

    /**
     * The reply arrives as 0x90, with a nonzero parameter meaning paired.
     */
    fun getBlePairingStatus():Boolean = sendCommand(byteArrayOf(
        CMD_REQ_PAIRING_STATUS,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
        WriteType.WITHOUT_RESPONSE)

    /**
     * The reply arrives as 0x82 with a 12-byte serial number.
     */
    fun getSN():Boolean = sendCommand(byteArrayOf(
        CMD_REQ_SN,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
        WriteType.WITHOUT_RESPONSE)

    /**
     * Sub-command 0x00 reads the state, and the reply arrives as 0xB0 with parameter 0.
     */
    fun getFindMyState():Boolean = sendCommand(byteArrayOf(
        CMD_REQ_FIND_MY,
        CMD_FIND_MY_STATUS, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
        WriteType.WITHOUT_RESPONSE)

    /**
     * Sub-command 0x01 sets the state, with byte 2 set to 1 for on and 0 for off.
     */
    fun setFindMySwitch(isOpen: Boolean):Boolean = sendCommand(byteArrayOf(
        CMD_REQ_FIND_MY,
        CMD_FIND_MY_SWITCH, if (isOpen) 0x01 else 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
        WriteType.WITHOUT_RESPONSE)



    /**
     * Byte 1 carries the play flag; the device reports a stop separately with code 0xB1.
     */
    fun setAudioSwitch(isPlay: Boolean):Boolean = sendCommand(byteArrayOf(
        CMD_REQ_PLAY_AUDIO,
        if (isPlay) 0x01 else 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00),
        WriteType.WITHOUT_RESPONSE)


    /**
     * BLE 连接状态
     */
    enum class BleConnectState {
        // Unconnected is only the initial value; BondingFailed is passed to listeners but never
        // stored in bleConnectState.
        Unconnected,
        Connecting,
        Connected,
        Disconnected,
        ConnectionFailed,
        BondingFailed,
    }

    /**
     * 设备连接状态变化的回调
     */
    interface BleConnectStateListener {
        /**
         * Called from the central and peripheral callbacks, which run on the main-looper handler,
         * and from connectSuccess, which runs on whatever thread calls it.
         */
        fun onBleConnectStateChanged (state: BleConnectState)
    }

    /**
     * BLE 连接之后，与设备之间进行交互，需要设置该回调
     */
    interface BleListener {
        /**
         * Receives the first byte of Battery Level as a signed Int.
         */
        fun onElectricityLevel(level: Int)
        fun onSleepTimeResult(isSuccess:Boolean)
        /**
         * Receives whole minutes; leftover seconds are dropped by integer division.
         */
        fun onReadSleepTime(time: Int)
        fun onBlePairingStatus(isPaired: Boolean)
        fun onKeyboardEvent(keycode: Int)
        fun onDeviceInfo(mac: String, pid: String, ver: String)
        fun onSNCode(snCode: String)
        fun onFindMyStatus(isOpen: Boolean)
        fun onAudioStop()
    }
}

const val CMD_REQ_DEVICE_INFO : Byte =  0x01

/**
 * Byte values above 0x7F need toByte() to fit Kotlin's signed Byte; 0x81 becomes -127.
 */
const val CMD_RES_DEVICE_INFO : Byte =  0x81.toByte()


const val CMD_REQ_SN = 0x02.toByte()
const val CMD_RES_SN = 0x82.toByte()

const val CMD_REQ_PAIRING_STATUS = 0x10.toByte()
const val CMD_RES_PAIRING_STATUS = 0x90.toByte()


const val CMD_RES_KEY_EVENT = 0xA0.toByte()


const val CMD_REQ_PASTE = 0x21.toByte()
const val CMD_REQ_PASTE_IOS = 0x01.toByte()
const val CMD_REQ_PASTE_Android0 = 0x0.toByte()
const val CMD_REQ_PASTE_Android2 = 0x2.toByte()


const val CMD_REQ_SLEEP_TIME = 0x22.toByte()
const val CMD_RES_SLEEP_TIME = 0xA2.toByte()

const val CMD_RES_SLEEP_TIME_GET = 0x00.toByte()
const val CMD_RES_SLEEP_TIME_SET = 0x01.toByte()



const val CMD_REQ_FIND_MY = 0x30.toByte()
const val CMD_RES_FIND_MY = 0xB0.toByte()


const val CMD_FIND_MY_STATUS = 0x00.toByte()
const val CMD_FIND_MY_SWITCH = 0x01.toByte()





const val CMD_REQ_PLAY_AUDIO = 0x31.toByte()
const val CMD_RES_PAUSE_AUDIO = 0xB1.toByte()


/**
 * Two bytes compared against advertising data; checking this constant alone does not show what the
 * comparison matches.
 */
val ADVERTISING_FF = byteArrayOf(0x4A, 0x54)



val BleNameList = setOf("Speak Freely", "Aicard")



/**
 * Matches by substring and case-sensitively, so any name containing "Ai" counts, including names
 * outside BleNameList.
 */
fun BluetoothPeripheral.needsBonding(): Boolean {
    return name.contains("Mivi") || name.contains("Speak") || name.contains("Ai")
}
