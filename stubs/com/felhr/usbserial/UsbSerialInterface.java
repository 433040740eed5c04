// Stand-in for the USB serial library (com.felhr.usbserial), which no registry here serves:
// only the members that MainActivity calls.
package com.felhr.usbserial;

public interface UsbSerialInterface {
	int DATA_BITS_8 = 8;
	int STOP_BITS_1 = 1;
	int PARITY_NONE = 0;
	int FLOW_CONTROL_OFF = 0;

	boolean syncOpen();

	void close();

	int syncWrite(byte[] buffer, int timeout);

	int syncRead(byte[] buffer, int timeout);

	void setBaudRate(int baudRate);

	void setDataBits(int dataBits);

	void setStopBits(int stopBits);

	void setParity(int parity);

	void setFlowControl(int flowControl);
}
