/*
 * Builds group-picture command packets. Each packCmd method lays out a plain part and a part
 * encrypted with Cryptor under the given key, then joins them. It hands the result to buildPacket
 * with branch id 0x30 and its own command number, 96, 98 or 100. buildPacket fills a GroupPicMsg,
 * and serialize writes the frame: a 0x05 byte, a 20-byte header, the body and a closing 0x03 byte.
 */
package com.tencent.gqq2010.core.im;

import com.tencent.gqq2010.core.comm.struct.GroupPicMsg;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;

public class GroupPicMsgPkger {
    /**
     * Seven zero bytes that fill the fixed 7-byte additional field serialize copies at offset 14.
     */
    public static final byte[] PAD_BYTES = new byte[]{0, 0, 0, 0, 0, 0,
            0};

    public byte[] packCmd96(long srcUin, short destCmd, short sdkVersion, byte[] picData, byte[] keyBytes, long destId, long groupCode, byte[] parsers) {
        // The plain part is sdkVersion as a short followed by picData, in a buffer of sdkVersion +
        // 2 bytes.
        byte[] b2 = new byte[sdkVersion + 2];
        PkgTools.putShort(b2, 0, sdkVersion);
        PkgTools.putBytes(b2, 0 + 2, picData, picData.length);
        // destId and groupCode take 4 bytes each, then parsers; this part is encrypted with
        // keyBytes and appended after the plain part.
        byte[] b3 = new byte[parsers.length + 8];
        PkgTools.putInt(b3, 0, destId);
        PkgTools.putInt(b3, 0 + 4, groupCode);
        PkgTools.putBytes(b3, 0 + 4 + 4, parsers, parsers.length);
        Cryptor cr = new Cryptor();
        byte[] b4 = cr.encrypt(b3, keyBytes);
        byte[] b5 = new byte[b2.length + b4.length];
        PkgTools.putBytes(b5, 0, b2, b2.length);
        PkgTools.putBytes(b5, 0 + b2.length, b4, b4.length);
        // The extra 22 bytes are serialize's 21 header bytes plus the closing byte, so the value
        // is the whole frame length; a 40-byte body gives 62. destCmd becomes the branch command.
        return this.buildPacket((short) 48, (short) (b5.length + 2 + 4
                + 2 + 6 + 2 + 2 + 4), (short) 96, destCmd, srcUin, (byte) 1,
                PAD_BYTES, b5);
    }

    public byte[] packCmd98(long srcUin, short destCmd, byte[] pic, long id, short musicType, byte[] rhythms, short cmd, long senderUin, long receiverUin, byte[] prefix, short firstTag, byte[] firstData, short secondTag, byte[] secondData) {
        // Head: id in 4 bytes, musicType in 2, then rhythms, sent unencrypted.
        byte[] head = new byte[(rhythms.length + 6)];
        PkgTools.putInt(head, 0, id);
        PkgTools.putShort(head, 0 + 4, musicType);
        PkgTools.putBytes(head, 0 + 4 + 2, rhythms, rhythms.length);

        // cmd, senderUin and receiverUin take 10 bytes, then prefix, then two short tags each
        // followed by its data. A 3-byte prefix with 5 and 7 data bytes needs 10+3+2+5+2+7 = 29
        // bytes. The body is encrypted with pic as the key.
        byte[] body = new byte[(10 + prefix.length + 2 + firstData.length + 2 + secondData.length)];
        PkgTools.putShort(body, 0, cmd);
        PkgTools.putInt(body, 0 + 2, senderUin);
        PkgTools.putInt(body, 0 + 2 + 4, receiverUin);
        PkgTools.putBytes(body, 0 + 2 + 4 + 4, prefix, prefix.length);
        PkgTools.putShort(body, 0 + 2 + 4 + 4 + prefix.length, firstTag);
        PkgTools.putBytes(body, 0 + 2 + 4 + 4 + prefix.length + 2, firstData, firstData.length);
        PkgTools.putShort(body, 0 + 2 + 4 + 4 + prefix.length + 2 + firstData.length, secondTag);
        PkgTools.putBytes(body, 0 + 2 + 4 + 4 + prefix.length + 2 + firstData.length + 2, secondData, secondData.length);
        Cryptor cr = new Cryptor();
        byte[] encrypted = cr.encrypt(body, pic);
        byte[] packet = new byte[head.length + encrypted.length];
        PkgTools.putBytes(packet, 0, head, head.length);
        PkgTools.putBytes(packet, 0 + head.length, encrypted, encrypted.length);
        return this.buildPacket(((short) 0x30), ((short) (packet.length + 2 + 4 + 2 + 6 + 2 + 2 + 4)),
                ((short) 98), destCmd, srcUin, ((byte) 1),
                PAD_BYTES, packet);
    }

    public byte[] packCmd100(long srcUin, short sdkV, byte[] pic, long id, short trdCmd, byte[] data, short client, short type, byte[] content) {
        // Head: id in 4 bytes, trdCmd in 2, then data, sent unencrypted.
        byte[] head = new byte[(data.length + 6)];
        PkgTools.putInt(head, 0, id);
        PkgTools.putShort(head, 0 + 4, trdCmd);
        PkgTools.putBytes(head, 0 + 4 + 2, data, data.length);
        // client, type and the content length as a short precede content. The body is encrypted
        // with pic, and sdkV becomes the branch command.
        byte[] body = new byte[(6 + content.length)];
        PkgTools.putShort(body, 0, client);
        PkgTools.putShort(body, 0 + 2, type);
        PkgTools.putShort(body, 0 + 2 + 2, ((short) content.length));
        PkgTools.putBytes(body, 0 + 2 + 2 + 2, content, content.length);
        Cryptor cr = new Cryptor();
        byte[] encrypted = cr.encrypt(body, pic);
        byte[] packet = new byte[(head.length + encrypted.length)];
        PkgTools.putBytes(packet, 0, head, head.length);
        PkgTools.putBytes(packet, 0 + head.length, encrypted, encrypted.length);
        return this.buildPacket(((short) 0x30), ((short) (packet.length + 2 + 4 + 2 + 6 + 2 + 2 + 4)),
                ((short) 100), sdkV, srcUin, ((byte) 1), PAD_BYTES, packet);
    }

    private byte[] buildPacket(short branchId, short totalBodyLength, short mainCmd, short branchCmd, long uin,
                               byte clientType, byte[] additionalField, byte[] mainContent)
    {
        GroupPicMsg msg = new GroupPicMsg();
        // A null or empty mainContent reaches setBody as null with length 0.
        msg.setBody(
                (mainContent == null || mainContent.length <= 0) ? null : mainContent,
                (mainContent == null || mainContent.length <= 0) ? 0 : mainContent.length);
        msg.setHeader(branchId, totalBodyLength, mainCmd, branchCmd, uin, clientType, additionalField);
        return this.serialize(msg);
    }

    public byte[] serialize(GroupPicMsg msg) {
        int i = 0;
        // Offsets: 0 lead byte, 1 branchId, 3 totalLength, 5 mainCmd, 7 branchCmd, 9 uin in 4
        // bytes, 13 clientType, 14 additional bytes, 21 body. The array is sized from
        // msg.totalLength, so the body must end before the last byte, which receives 0x03.
        byte[] data = new byte[msg.totalLength];
        data[0] = 0x5;
        PkgTools.putShort(data, 0 + 1, msg.branchId);
        PkgTools.putShort(data, 0 + 1 + 2, msg.totalLength);
        PkgTools.putShort(data, 0 + 1 + 2 + 2, msg.mainCmd);
        PkgTools.putShort(data, 0 + 1 + 2 + 2 + 2, msg.branchCmd);
        PkgTools.putInt(data, 0 + 1 + 2 + 2 + 2 + 2, msg.uin);
        data[0 + 1 + 2 + 2 + 2 + 2 + 4] = msg.clientType;
        // Exactly 7 bytes are copied into the additional field.
        PkgTools.putBytes(data, 0 + 1 + 2 + 2 + 2 + 2 + 4 + 1, msg.additionalField, 7);
        while (i < msg.body.length) {
            data[i + 1 + 2 + 2 + 2 + 2 + 4 + 1 + 7] = msg.body[i];
            ++i;
        }

        data[data.length - 1] = 0x3;
        return data;
    }
}
