// Stand-in for the USB serial library (com.felhr.usbserial), which no registry here serves:
// only the members that MainActivity calls, done over android.hardware.usb as a CDC ACM port
// (bulk transfers out, a UsbRequest in, line coding by control transfer).
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UsbSerialDevice implements UsbSerialInterface {
	private static final int SET_LINE_CODING = 0x20;
	// the host's request returns only when its buffer is full: read byte by byte
	private static final int READ_SIZE = 1;
	// bytes that follow within this many milliseconds are handed over together, as an
	// adapter's latency timer does
	private static final int LATENCY_MS = 5;

	private final UsbDevice device;
	private final UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint inEndpoint;
	private UsbEndpoint outEndpoint;
	private UsbRequest request;
	private final ByteBuffer readBuffer = ByteBuffer.allocate(READ_SIZE);
	private final LinkedBlockingQueue<Byte> arrived = new LinkedBlockingQueue<>();
	private volatile boolean open;
	// baud rate (little-endian), stop bits, parity, data bits
	private final byte[] lineCoding = { 0, (byte) 0xC2, 1, 0, 0, 0, 8 };

	private UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
		this.device = device;
		this.connection = connection;
	}

	/**
	 * Any device gets this CDC ACM port here. The library instead picks a driver by vendor and
	 * product id.
	 */
	public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
		if (device == null || connection == null) return null;
		return new UsbSerialDevice(device, connection);
	}

	@Override
	public boolean syncOpen() {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface intf = device.getInterface(i);
			for (int e = 0; e < intf.getEndpointCount(); e++) {
				UsbEndpoint ep = intf.getEndpoint(e);
				if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
				usbInterface = intf;
				if (ep.getDirection() == UsbConstants.USB_DIR_IN) inEndpoint = ep; else outEndpoint = ep;
			}
		}
		if (!connection.claimInterface(usbInterface, true)) return false;
		request = new UsbRequest();
		if (!request.initialize(connection, inEndpoint)) return false;
		open = true;
		Thread reader = new Thread(this::readBytes);
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	private void readBytes() {
		while (open) {
			readBuffer.clear();
			if (!request.queue(readBuffer, READ_SIZE) || connection.requestWait() != request) continue;
			readBuffer.flip();
			while (readBuffer.hasRemaining()) arrived.add(readBuffer.get());
		}
	}

	@Override
	public void close() {
		open = false;
		if (request != null) request.close();
		connection.releaseInterface(usbInterface);
		connection.close();
	}

	@Override
	public int syncWrite(byte[] buffer, int timeout) {
		return connection.bulkTransfer(outEndpoint, buffer, buffer.length, timeout);
	}

	/**
	 * Waits for the next byte from the device (timeout 0: until the port closes) and copies it
	 * with those that follow it within LATENCY_MS to the start of buffer.
	 */
	@Override
	public int syncRead(byte[] buffer, int timeout) {
		long end = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
		int n = 0;
		try {
			Byte b = null;
			while (b == null && open && System.currentTimeMillis() < end) b = arrived.poll(LATENCY_MS, TimeUnit.MILLISECONDS);
			while (b != null) {
				buffer[n++] = b;
				b = n < buffer.length ? arrived.poll(LATENCY_MS, TimeUnit.MILLISECONDS) : null;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return n;
	}

	@Override
	public void setBaudRate(int baudRate) {
		lineCoding[0] = (byte) baudRate;
		lineCoding[1] = (byte) (baudRate >> 8);
		lineCoding[2] = (byte) (baudRate >> 16);
		lineCoding[3] = (byte) (baudRate >> 24);
		setLineCoding();
	}

	@Override
	public void setDataBits(int dataBits) {
		lineCoding[6] = (byte) dataBits;
		setLineCoding();
	}

	@Override
	public void setStopBits(int stopBits) {
		lineCoding[4] = (byte) (stopBits == STOP_BITS_1 ? 0 : 2);
		setLineCoding();
	}

	@Override
	public void setParity(int parity) {
		lineCoding[5] = (byte) parity;
		setLineCoding();
	}

	@Override
	public void setFlowControl(int flowControl) {
		// only FLOW_CONTROL_OFF is used: nothing to set on the line
	}

	/**
	 * This does nothing here. In the library it switches debug logging.
	 */
	public void debug(boolean value) {
	}

	private void setLineCoding() {
		connection.controlTransfer(UsbConstants.USB_TYPE_CLASS | 0x01, SET_LINE_CODING, 0, 0, lineCoding, lineCoding.length, 0);
	}
}
