package com.elberix.nqsdk.jt

import com.welie.blessed.BluetoothPeripheral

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



val bleNameList = setOf("Speak Freely", "Aicard")



/**
 * Matches by substring and case-sensitively, so any name containing "Ai" counts, including names
 * outside bleNameList.
 */
fun BluetoothPeripheral.needsBonding(): Boolean {
    return name.contains("Mivi") || name.contains("Speak") || name.contains("Ai")
}
