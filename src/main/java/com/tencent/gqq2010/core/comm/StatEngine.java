/*
 * Reads a TCP connection, gathers incoming bytes in a buffer and lets CommEngine cut them into
 * packets. Each packet of at least 15 bytes goes to dispatchPacket. There the body is decrypted
 * with the session key unless the command read from the packet is 73, and the result is parsed
 * into an ImMsg. A reply code of 0x80, or any socket event at all, releases the socket. socket and
 * commEngine must be set before data or events arrive.
 */
package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.utils.SocketDataListener;
import com.tencent.gqq2010.utils.TcpSocket;

public class StatEngine implements SocketDataListener {

    short cmdId = 101;

    TcpSocket socket;
    CommEngine commEngine;

    private Buffer recvBuffer = new Buffer();

    @Override
    public void onDataReceived(byte[] data, int size, TcpSocket conn) {
        try {
            // Data is dropped while the connection reports a nonzero timeout.
            if (conn.timeout != 0) {
                return;
            }
            // New bytes are appended before splitting, so a packet that arrives over several reads
            // can be joined.
            recvBuffer.append(data, size);
            byte[][] pkgs = commEngine.splitPackets(recvBuffer);
            if (pkgs != null) {
                for (int i = 0; i < pkgs.length; i++) {
                    if(pkgs[i].length >= 15){
                        dispatchPacket(pkgs[i]);
                    }
                }
            }
        } catch (Exception tex) {
        }
    }

    @Override
    public void onSocketEvent(int reason, String message, TcpSocket conn) {
        socket.release();
    }

    private void dispatchPacket(byte[] pak){
        if (pak == null || pak.length < 15) {
            return;
        }

        int cipher = commEngine.msgPacker.readCommand(pak);

        //decode the pak; flag 73 means the body is not encrypted
        byte[] msgBody ;
        if (cipher != 73) {
            msgBody = commEngine.msgPacker.decryptWithSessionKey(pak);
        }else{
            msgBody = null;
        }
        // The whole packet goes along with the body, so parsing can still read the header when the
        // body is null.
        this.handleResponse(pak,msgBody);
    }

    private void handleResponse(byte[] reqPak,byte[] resBody) {
        ImMsg statMsg = commEngine.msgPacker.parseImMsg(reqPak, resBody);
        if (statMsg == null) {
            return;
        }
        switch (statMsg.replyCode) {
        // The cast makes the label -128, matching 0x80 stored in a signed byte.
        case (byte) 0x80:
            socket.release();
            break;
        }
    }

}
