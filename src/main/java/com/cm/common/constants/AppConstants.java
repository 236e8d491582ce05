package com.cm.common.constants;

/**
 * 服务器接口返回代码
 * 
 */
public class AppConstants {
	/**
	 * 0：正确
	 */
	public static final int RCODE_SUCCESS = 0x00;
	
	/**
	 * 1：错误
	 */
	public static final int RCODE_FAILURE = 0x01;
	
	/**
	 * 2：session失效
	 */
	public static final int RCODE_SESSION_INVALID = 0x02;
	
	/**
	 * 3. 资源不存在
	 */
	public static final int RCODE_DATA_NOT_EXISTS = 0x03;
	
	/**
	 * 4. 安装程序已为最新版
	 */
	public static final int RCODE_NEWEST_VERSION = 0x04;
	
	/**
	 * 5:重复操作
	 */
	public static final int RCODE_REPEAT_OPERATION = 0x05;
	
	
	/**
	 * 6:内存卡未安装或被卸载,无法读取缓存
	 */
	public static final int RCODE_SDCARD_ERROR = 0x06;
	
	
	/**
	 * 缺少请求参数
	 */
	public static final int RCODE_REQUEST_PARAM_NOT_EXISTS = 0x07;
	
	
	/**
	 * 服务器错误：-1
	 */
	public static final int RCODE_SERVER_ERROR = -0x01;
	
	/**
	 * 网路断开错误
	 */
	public static final int RCODE_NET_ERROR = -0x09;
}
