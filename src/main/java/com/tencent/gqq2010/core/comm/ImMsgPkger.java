/*
 * Encodes requests for, and decodes replies from, a binary messaging protocol. In each packet,
 * byte 1 holds the total length and byte 13 the reply code, with version, command, sequence and
 * account number between them; the body starts at byte 14, and the total is the body size plus 15.
 * Most build methods lay out a command-specific body and hand it to buildPacket, which encrypts it
 * with Cryptor and prepends the header; it uses the session key, or a fixed default key for
 * command 0x8c or while no key is known. Incoming packets go through parseImMsg, which checks the
 * length, picks an echo class by command, fills its header with parseHeader and its fields with a
 * private parser, and returns null when that parser reports false or throws. The get-key echo
 * (command 0x49) supplies the sessionKey field, so later builds and decryptWithSessionKey use a
 * real session key only after that echo has been parsed.
 */
package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.AddFriendQuestionMsg;
import com.tencent.gqq2010.core.comm.struct.AddFriendSysMsg;
import com.tencent.gqq2010.core.comm.struct.CCHead;
import com.tencent.gqq2010.core.comm.struct.CCMsg;
import com.tencent.gqq2010.core.comm.struct.CCTxtMsg;
import com.tencent.gqq2010.core.comm.struct.CustomFaceItem;
import com.tencent.gqq2010.core.comm.struct.FingerByNickEcho;
import com.tencent.gqq2010.core.comm.struct.FingerEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FingerMEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendFlagExEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendGroupInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.FriendValidateInfoMsg;
import com.tencent.gqq2010.core.comm.struct.FrugalModeMsg;
import com.tencent.gqq2010.core.comm.struct.GetFriendMemEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetKeyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetOffInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetSigEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GetSmpInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpCardImMsg;
import com.tencent.gqq2010.core.comm.struct.GrpEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.GrpGetMemStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.HelloEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ImMsg;
import com.tencent.gqq2010.core.comm.struct.ListEchoMsg;
import com.tencent.gqq2010.core.comm.struct.LoginEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.MQQIngInfoEchoMsg;
import com.tencent.gqq2010.core.comm.struct.NewAddFriendMsg;
import com.tencent.gqq2010.core.comm.struct.NoMsgBodyEchoMsg;
import com.tencent.gqq2010.core.comm.struct.NoteRedirectMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileCCMsg;
import com.tencent.gqq2010.core.comm.struct.OLFileInteractionCCMsg;
import com.tencent.gqq2010.core.comm.struct.OfflineFileInfo;
import com.tencent.gqq2010.core.comm.struct.OfflineFileMsg;
import com.tencent.gqq2010.core.comm.struct.ProfileEchoMsg;
import com.tencent.gqq2010.core.comm.struct.QMailInfoEcho;
import com.tencent.gqq2010.core.comm.struct.QueryStat2EchoMsg;
import com.tencent.gqq2010.core.comm.struct.ReverselyDelMsg;
import com.tencent.gqq2010.core.comm.struct.ServerMsg;
import com.tencent.gqq2010.core.comm.struct.SmsEchoMsg;
import com.tencent.gqq2010.core.comm.struct.TempTalkMsgEcho;
import com.tencent.gqq2010.core.comm.struct.UpdateProfileEchoMsg;
import com.tencent.gqq2010.core.comm.struct.UpdateStatEchoMsg;
import com.tencent.gqq2010.core.comm.struct.ValidateCodeEchoMsg;
import com.tencent.gqq2010.core.comm.struct.stGetFriendGroupInfoC2S;
import com.tencent.gqq2010.core.comm.struct.stGetFriendMemoC2S;
import com.tencent.gqq2010.core.comm.struct.stGetOffInfoC2S;
import com.tencent.gqq2010.core.im.QQ;
import com.tencent.gqq2010.utils.PkgTools;
import com.tencent.gqq2010.utils.encrypt.Cryptor;
import com.tencent.gqq2010.utils.encrypt.MD5;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Each instance keeps its own session key and its own account number, so requests built and
 * packets decrypted by an instance use the key captured by that same instance's parseImMsg.
 */
public class ImMsgPkger {
	private final static byte[] headerTagA = { 0x00, 0x5b, 0x56, (byte) 0xfe,
			0x72, 0x47, 0x00, 0x5d };
	private final static byte[] headerTagB = { 0x00, 0x5b, 0x79, (byte) 0xbb,
			0x7e, (byte) 0xbf, 0x56, (byte) 0xfe, 0x72, 0x47, 0x00, 0x5d, };
	private static final byte[] noticeBytes = PkgTools
			.encodeString("(群成员发送了图片，此版本暂时无法接收)");
	/**
	 * Written by parseImMsg for command 0x49 with the key found on the echo after parsing,
	 * whatever the parse outcome, and read by buildPacket and decryptWithSessionKey. While it is
	 * null, buildPacket falls back to the default key and decryptWithSessionKey returns null.
	 * Being public, other code may also assign it directly.
	 */
	public byte[] sessionKey;
	/**
	 * The account number written into MQQIng requests and compared against group-card senders; it
	 * stays 0 until setSelfUin is called.
	 */
	private long selfUin = 0;

	/**
	 * Reads a 2-byte record count followed by that many records: uin (4), state (1), gender (1),
	 * face (2), nick length (2), nick bytes and age (1). Each record is 11 bytes plus its nick, so
	 * a 6-byte nick makes a 17-byte record. A count of zero or less leaves the arrays unset and
	 * still succeeds; reading past the body throws and is reported as false.
	 */
	private boolean parseFingerMEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			FingerMEchoMsg finger = (FingerMEchoMsg) msg;
			int offset = 0;
			finger.count = PkgTools.readShort(data, offset);
			offset += 2;
			if (finger.count > 0) {
				finger.uins = new long[finger.count];
				finger.states = new short[finger.count];
				finger.genders = new byte[finger.count];
				finger.faces = new short[finger.count];
				finger.nickLens = new short[finger.count];
				finger.nicks = new String[finger.count];
				finger.ages = new byte[finger.count];
				for (int i = 0; i < finger.count; i++) {
					finger.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					// The state byte is sign-extended into the short array, so a byte of 0xFF is
					// stored as -1.
					finger.states[i] = data[offset++];
					finger.genders[i] = data[offset++];
					finger.faces[i] = PkgTools.readShort(data, offset);
					offset += 2;
					short len = PkgTools.readShort(data, offset);
					finger.nickLens[i] = (short) len;
					offset += 2;
					// A zero nick length leaves that nicks slot null, while offset still moves by
					// the length so the age byte is read from the right place.
					if (len > 0) {
						finger.nicks[i] = PkgTools.readString(data, offset, len);
					}
					offset += len;
					finger.ages[i] = data[offset++];
				}
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Reads an end flag, a 2-byte count and fixed 38-byte records: uin 4, status 1, ip 4, port 2,
	 * client version 2, face 2, a 16-byte session key, extra 4, client type 2 and online flag 1.
	 * Unlike the other list parsers it reports false when the count is zero or negative, so
	 * parseImMsg drops such an echo.
	 */
	private boolean parseQueryStat2Echo(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			QueryStat2EchoMsg stat = (QueryStat2EchoMsg) msg;
			int offset = 0;
			stat.endFlag = data[offset++];
			stat.count = PkgTools.readShort(data, offset);
			offset += 2;
			if (stat.count > 0) {
				stat.uins = new long[stat.count];
				stat.statuses = new short[stat.count];
				stat.ips = new long[stat.count];
				stat.ports = new short[stat.count];
				stat.clientVersions = new short[stat.count];
				stat.faces = new short[stat.count];
				// The 16-byte rows are allocated up front so readBytes has a destination for each
				// record's key.
				stat.sessionKeys = new byte[stat.count][16];
				stat.extras = new long[stat.count];
				stat.clientTypes = new short[stat.count];
				stat.onlineFlags = new byte[stat.count];
				for (int i = 0; i < stat.count; i++) {
					stat.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					stat.statuses[i] = data[offset++];
					stat.ips[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					stat.ports[i] = PkgTools.readShort(data, offset);
					offset += 2;
					stat.clientVersions[i] = PkgTools.readShort(data, offset);
					offset += 2;
					stat.faces[i] = PkgTools.readShort(data, offset);
					offset += 2;
					PkgTools.readBytes(data, offset, stat.sessionKeys[i], 16);
					offset += 16;
					stat.extras[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					stat.clientTypes[i] = PkgTools.readShort(data, offset);
					offset += 2;
					stat.onlineFlags[i] = data[offset++];
				}
				ok = true;
			} else {
				ok = false;
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Parses the SMS echo: result (1), uin (4), type (1), a 2-byte text length and the text, then
	 * a count of 42-byte receiver entries and a count of 6-byte uin entries. Both entry loops stop
	 * early when fewer bytes than one full entry remain, so a truncated tail leaves trailing array
	 * slots at their defaults instead of failing.
	 */
	private boolean parseSmsEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			SmsEchoMsg sms = (SmsEchoMsg) msg;
			int offset = 0;
			sms.result = data[offset++];
			sms.uin = PkgTools.readUInt(data, offset);
			offset += 4;
			sms.type = data[offset++];
			sms.textLen = PkgTools.readShort(data, offset);
			byte[] text = new byte[sms.textLen];
			PkgTools.readBytes(data, offset + 2, text, sms.textLen);
			sms.text = PkgTools.decodeString(text);
			// The fixed prefix before the text is 1 + 4 + 1 + 2 = 8 bytes, so the receiver count
			// sits at textLen + 8; a 12-byte text puts it at byte 20.
			offset = sms.textLen + 8;
			sms.recvCount = data[offset++];
			if (sms.recvCount > 0) {
				sms.texts = new String[sms.recvCount];
				sms.states = new byte[sms.recvCount];
				sms.flags = new byte[sms.recvCount];
				byte[] name = new byte[40];
				// Each receiver entry is a 40-byte name field plus a state byte and a flag byte;
				// the bound asks for all 42 bytes before reading one.
				for (int i = 0; i < sms.recvCount && offset + 40 + 2 <= data.length; i++) {
					PkgTools.readBytes(data, offset, name, 40);
					sms.texts[i] = PkgTools.decodeString(name);
					offset += 40;
					sms.states[i] = data[offset++];
					sms.flags[i] = data[offset++];
				}
			}
			// This read sits outside the guarded loop, so a body that ends right after the
			// receiver entries throws here and the parse reports false.
			sms.uinCount = data[offset++];
			if (sms.uinCount > 0) {
				sms.uins = new long[sms.uinCount];
				sms.codes = new byte[sms.uinCount];
				sms.kinds = new byte[sms.uinCount];
				for (int i = 0; i < sms.uinCount && offset + 6 <= data.length; i++) {
					sms.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					sms.codes[i] = data[offset++];
					sms.kinds[i] = data[offset++];
				}
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Handles two layouts chosen by the first byte: type 1 carries a prompt and a code image, type
	 * 2 a result byte and, for result 1, a new image; any other type returns false. There is no
	 * try block here, so an out-of-range read propagates to parseImMsg, whose catch turns it into
	 * a null message.
	 */
	private boolean parseValidateCodeEcho(ImMsg msg, byte[] data) {
		boolean ok;
		if (data != null && data.length >= 1) {
			ValidateCodeEchoMsg code = (ValidateCodeEchoMsg) msg;
			int offset = 0;
			code.type = data[offset++];
			switch (code.type) {
			case 1:
				code.promptLen = PkgTools.readShort(data, offset);
				offset += 2;
				if (code.promptLen > 0) {
					byte[] prompt = new byte[code.promptLen];
					PkgTools.readBytes(data, offset, prompt, code.promptLen);
					code.message = PkgTools.decodeString(prompt);
					// The prompt starts after the type byte and its 2-byte length, so the image
					// length follows at promptLen + 3; a 10-byte prompt puts it at byte 13. A
					// zero-length prompt skips this block and the image length is read at offset
					// 3.
					offset = code.promptLen + 3;
				}
				code.imageLen = PkgTools.readShort(data, offset);
				offset += 2;
				code.codeImage = new byte[code.imageLen];
				PkgTools.readBytes(data, offset, code.codeImage, code.imageLen);
				ok = true;
				break;
			case 2:
				code.result = data[offset++];
				// Only a result of 1 is followed by image data; other results leave imageLen and
				// codeImage as they were.
				if (code.result != 0 && code.result == 1) {
					code.imageLen = PkgTools.readShort(data, offset);
					offset += 2;
					if (code.imageLen > 0) {
						code.codeImage = new byte[code.imageLen];
						PkgTools.readBytes(data, offset, code.codeImage, code.imageLen);
					}
				}
				ok = true;
				break;
			default:
				ok = false;
				break;
			}
		} else {
			ok = false;
		}
		return ok;
	}

	/**
	 * Reads a 2-byte count and records of uin (4), a length-prefixed nick, a length-prefixed
	 * location and face (2). Empty nick or location fields leave null strings, and offset moves
	 * only past their 2-byte length. A null or empty body returns false; a 1-byte body passes the
	 * check, but its count read fails and is caught, which also gives false.
	 */
	private boolean parseFingerByNickEcho(ImMsg msg, byte[] data) {
		FingerByNickEcho echo = (FingerByNickEcho) msg;
		boolean ok = false;
		try {
			if (data != null && data.length >= 1) {
				int offset = 0;
				echo.count = PkgTools.readShort(data, offset);
				offset += 2;
				if (echo.count > 0) {
					echo.uins = new long[echo.count];
					echo.nickLens = new short[echo.count];
					echo.nicks = new String[echo.count];
					echo.locationLens = new short[echo.count];
					echo.locations = new String[echo.count];
					echo.faces = new short[echo.count];
					for (int i = 0; i < echo.count; i++) {
						echo.uins[i] = PkgTools.readUInt(data, offset);
						offset += 4;
						echo.nickLens[i] = PkgTools.readShort(data, offset);
						offset += 2;
						if (echo.nickLens[i] > 0) {
							echo.nicks[i] = PkgTools.readString(data, offset, echo.nickLens[i]);
							offset += echo.nickLens[i];
						}
						echo.locationLens[i] = PkgTools.readShort(data, offset);
						offset += 2;
						if (echo.locationLens[i] > 0) {
							echo.locations[i] = PkgTools.readString(data, offset, echo.locationLens[i]);
							offset += echo.locationLens[i];
						}
						echo.faces[i] = PkgTools.readShort(data, offset);
						offset += 2;
					}
				}
				ok = true;
			} else {
				ok = false;
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Reads status, unread count and total count (9 bytes); only status 2 adds the mailbox
	 * details, five length-prefixed strings with a 2-byte port between the first and second. The
	 * method has no catch and returns true whenever it finishes, so short bodies surface as
	 * exceptions that parseImMsg turns into null.
	 */
	private boolean parseQMailInfoEcho(ImMsg msg, byte[] data) {
		QMailInfoEcho echo = (QMailInfoEcho) msg;
		int offset = 0;
		echo.status = data[offset++];
		echo.unreadCount = PkgTools.readUInt(data, offset);
		offset += 4;
		echo.totalCount = PkgTools.readUInt(data, offset);
		offset += 4;
		if (echo.status == 2) {
			short len = PkgTools.readShort(data, offset);
			offset += 2;
			byte[] account = new byte[len];
			PkgTools.readBytes(data, offset, account, len);
			echo.mailAddress = PkgTools.decodeString(account);
			// The account string starts at 9 + 2 = 11, so the port follows it at len + 11; a
			// 20-byte account puts the port at byte 31.
			offset = len + 11;
			echo.mailPort = PkgTools.readShort(data, offset);
			offset += 2;
			len = PkgTools.readShort(data, offset);
			offset += 2;
			byte[] server = new byte[len];
			PkgTools.readBytes(data, offset, server, len);
			echo.serverInfo = PkgTools.decodeString(server);
			offset += len;
			len = PkgTools.readShort(data, offset);
			offset += 2;
			byte[] user = new byte[len];
			PkgTools.readBytes(data, offset, user, len);
			echo.mailUser = PkgTools.decodeString(user);
			offset += len;
			len = PkgTools.readShort(data, offset);
			offset += 2;
			byte[] token = new byte[len];
			PkgTools.readBytes(data, offset, token, len);
			echo.mailToken = PkgTools.decodeString(token);
			offset += len;
			len = PkgTools.readShort(data, offset);
			offset += 2;
			byte[] url = new byte[len];
			PkgTools.readBytes(data, offset, url, len);
			echo.mailUrl = PkgTools.decodeString(url);
		}
		return true;
	}

	/**
	 * Needs at least five bytes: a result byte and a 4-byte interval read at offset 1. A shorter
	 * body throws and yields false.
	 */
	private boolean parseFrugalMode(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			FrugalModeMsg mode = (FrugalModeMsg) msg;
			mode.result = data[0];
			mode.intervalSeconds = PkgTools.readUInt(data, 1);
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Only the first body byte is used; an empty body throws and yields false.
	 */
	private boolean parseFrugalModeFlag(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			((FrugalModeMsg) msg).state = data[0];
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * On result 0, walks a list of type-length-value items whose count is one signed byte, so a
	 * count above 127 reads as negative and no item is parsed. Type 1 with length 40 is a 32-byte
	 * token, a 4-byte address and a 4-byte port. Type 2 replaces the message's sessionKey, not
	 * this packer's. Other types, and type 1 of any other length, are skipped by their length.
	 */
	private boolean parseFrugalModeList(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			FrugalModeMsg mode = (FrugalModeMsg) msg;
			int offset = 0;
			mode.result = data[offset++];
			if (mode.result == 0) {
				byte count = data[offset++];
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						byte type = data[offset++];
						short len = PkgTools.readShort(data, offset);
						offset += 2;
						if (type == 1) {
							if (len == 40) {
								// The 32 + 4 + 4 bytes read below add up to the declared length of
								// 40, so offset ends exactly at the next item.
								mode.sessionToken = new byte[32];
								PkgTools.readBytes(data, offset, mode.sessionToken, 32);
								offset += 32;
								mode.ip = new byte[4];
								PkgTools.readBytes(data, offset, mode.ip, 4);
								offset += 4;
								mode.port = new byte[4];
								PkgTools.readBytes(data, offset, mode.port, 4);
								offset += 4;
								// the server that continues the session
								mode.serverAddress = "socket://" + PkgTools.ipToString(PkgTools.readUInt(mode.ip, 0))
										+ ":" + PkgTools.readUInt(mode.port, 0);
							} else {
								offset += len;
							}
						} else if (type == 2) {
							byte[] value = new byte[len];
							PkgTools.readBytes(data, offset, value, len);
							offset += len;
							mode.sessionKey = value;
						} else {
							offset += len;
						}
					}
				}
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Reads result type, uin and result; result 0 ends there. Any other result is followed by a
	 * 1-byte message length and the message text.
	 */
	private boolean parseNewAddFriend(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			NewAddFriendMsg add = (NewAddFriendMsg) msg;
			int offset = 0;
			add.resultType = data[offset++];
			add.uin = PkgTools.readUInt(data, offset);
			offset += 4;
			add.result = data[offset++];
			switch (add.result) {
			case 0:
				break;
			default:
				add.msgLen = data[offset++];
				// Masking with 0xff reads the length byte as 0 to 255, so 0xC8 gives 200 rather
				// than -56.
				int len = add.msgLen & 0xff;
				byte[] text = new byte[len];
				PkgTools.copyBytes(text, 0, data, offset, len);
				add.message = PkgTools.decodeString(text);
				break;
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Reads the sender uin and a 2-byte system type, then one of five payloads. Types 40 (raw
	 * data) and 41 (text) each follow a 1-byte unsigned length, 42 is a flag, 43 an allow flag,
	 * and 44 is text followed by an allow flag. Unknown types still succeed with only the first
	 * two fields set.
	 */
	private boolean parseAddFriendSys(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			AddFriendSysMsg sys = (AddFriendSysMsg) msg;
			int offset = 0;
			sys.fromUin = PkgTools.readUInt(data, offset);
			offset += 4;
			sys.sysType = PkgTools.readShort(data, offset);
			offset += 2;
			switch (sys.sysType) {
			case 40: {
				sys.dataLen = data[offset++];
				int len = sys.dataLen & 0xff;
				sys.data = new byte[len];
				PkgTools.copyBytes(sys.data, 0, data, offset, len);
				break;
			}
			case 41: {
				sys.msgLen = data[offset++];
				int len = sys.msgLen & 0xff;
				byte[] text = new byte[len];
				PkgTools.copyBytes(text, 0, data, offset, len);
				sys.text = PkgTools.decodeString(text);
				break;
			}
			case 42:
				sys.flag = data[offset];
				break;
			case 43:
				sys.allowFlag = data[offset];
				break;
			case 44: {
				sys.msgLen = data[offset++];
				int len = sys.msgLen & 0xff;
				byte[] text = new byte[len];
				PkgTools.copyBytes(text, 0, data, offset, len);
				sys.text = PkgTools.decodeString(text);
				// The type-44 text starts after uin (4), type (2) and length (1), at byte 7, so
				// the byte right after it is at len + 7; a 15-byte text puts the allow flag at
				// byte 22.
				sys.allowFlag = data[len + 7];
				break;
			}
			default:
				break;
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Reads sub-command, a 2-byte sequence and a result byte. For result 0, sub-command 7 carries
	 * the question text after a 1-byte length. Sub-command 8 carries a token after a 2-byte
	 * length, and the token is also decoded as the answer text. Sub-command 7 is the value
	 * buildAddFriendQuestionRequest sends.
	 */
	private boolean parseAddFriendQuestion(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			AddFriendQuestionMsg question = (AddFriendQuestionMsg) msg;
			int offset = 0;
			question.subCommand = data[offset++];
			question.seq = PkgTools.readShort(data, offset);
			offset += 2;
			question.result = data[offset++];
			switch (question.subCommand) {
			case 7:
				if (question.result == 0) {
					question.questionLen = data[offset++];
					int len = question.questionLen & 0xff;
					byte[] text = new byte[len];
					PkgTools.copyBytes(text, 0, data, offset, len);
					question.question = PkgTools.decodeString(text);
				}
				break;
			case 8:
				if (question.result == 0) {
					question.tokenLen = PkgTools.readShort(data, offset);
					offset += 2;
					// Masking with 0xffff turns a negative short into its unsigned value, so a
					// length field of 0x8000 becomes 32768 rather than a negative array size.
					int len = question.tokenLen & 0xffff;
					question.token = new byte[len];
					PkgTools.copyBytes(question.token, 0, data, offset, len);
					question.answer = PkgTools.decodeString(question.token);
				}
				break;
			default:
				break;
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Every reply starts with a sub-type, a peer uin and a length-prefixed file name. The sub-type
	 * then selects the upload grant (1), a bare result (2), a page of the stored-file list (3) or
	 * a signature (6). Unknown sub-types return false from inside the try; short bodies throw and
	 * are also reported as false.
	 */
	private boolean parseOfflineFile(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			OfflineFileMsg file = (OfflineFileMsg) msg;
			int offset = 0;
			file.subType = data[offset++];
			file.uin = PkgTools.readUInt(data, offset);
			offset += 4;
			file.nameLen = PkgTools.readShort(data, offset);
			byte[] name = new byte[file.nameLen];
			PkgTools.readBytes(data, offset + 2, name, file.nameLen);
			file.fileName = PkgTools.decodeString(name);
			// The name begins after 1 + 4 + 2 = 7 header bytes, so the sub-type fields start at
			// nameLen + 7.
			offset = file.nameLen + 7;
			switch (file.subType) {
			case 1:
				// the upload grant: result, upload server, file uuid, upload key, size limit
				file.result = PkgTools.readUInt(data, offset);
				offset += 4;
				file.ip = PkgTools.readUInt(data, offset);
				offset += 4;
				file.port = PkgTools.readShort(data, offset);
				offset += 2;
				file.uuid = readShortBytes(data, offset);
				offset += 2 + file.uuid.length;
				file.uKey = readShortBytes(data, offset);
				offset += 2 + file.uKey.length;
				file.maxUploadSize = PkgTools.readUInt(data, offset);
				break;
			case 2:
				file.result = PkgTools.readUInt(data, offset);
				break;
			// The page header is cType (1), result (4), then total count, start index, page size
			// and info count (2 each) and a more-pages flag (1), 14 bytes before the first entry.
			// infoCount sizes the array and is also copied into listCount and fileCount.
			case 3:
				file.cType = data[offset++];
				file.result = PkgTools.readUInt(data, offset);
				offset += 4;
				file.totalCount = PkgTools.readShort(data, offset);
				offset += 2;
				file.startIndex = PkgTools.readShort(data, offset);
				offset += 2;
				file.pageSize = PkgTools.readShort(data, offset);
				offset += 2;
				file.infoCount = PkgTools.readShort(data, offset);
				offset += 2;
				file.hasMore = data[offset];
				file.listCount = file.infoCount;
				file.fileCount = file.infoCount;
				// endFlag is the inverse of the more-pages byte: a zero byte marks the final page
				// with 1, and any other value gives 0.
				file.endFlag = (byte) (file.hasMore == 0 ? 1 : 0);
				OfflineFileInfo[] infos = new OfflineFileInfo[file.infoCount];
				file.files = infos;
				offset += 1;
				// Each entry is: sender uin; a name, a key, an MD5, a path and a URL, each after
				// its own length field (2, 2, 1, 1 and 2 bytes); status (1); size and send time (4
				// each); file type (2); expiry and IP (4 each); then uuid and rKey via
				// readShortBytes.
				for (int i = 0; i < infos.length; i++) {
					infos[i] = new OfflineFileInfo();
					infos[i].senderUin = PkgTools.readUInt(data, offset);
					offset += 4;
					infos[i].nameLen = PkgTools.readShort(data, offset);
					offset += 2;
					infos[i].name = new byte[infos[i].nameLen];
					System.arraycopy(data, offset, infos[i].name, 0, infos[i].nameLen);
					offset += infos[i].nameLen;
					infos[i].keyLen = PkgTools.readShort(data, offset);
					offset += 2;
					infos[i].fileKey = new byte[infos[i].keyLen];
					System.arraycopy(data, offset, infos[i].fileKey, 0, infos[i].keyLen);
					offset += infos[i].keyLen;
					// md5Len and pathLen are single bytes read signed, so only values 0 to 127
					// parse; a larger value makes the allocation throw and the whole reply reports
					// false.
					infos[i].md5Len = data[offset++];
					infos[i].md5 = new byte[infos[i].md5Len];
					System.arraycopy(data, offset, infos[i].md5, 0, infos[i].md5Len);
					offset += infos[i].md5Len;
					infos[i].pathLen = data[offset++];
					infos[i].path = new byte[infos[i].pathLen];
					System.arraycopy(data, offset, infos[i].path, 0, infos[i].pathLen);
					offset += infos[i].pathLen;
					infos[i].urlLen = PkgTools.readShort(data, offset);
					offset += 2;
					infos[i].url = new byte[infos[i].urlLen];
					System.arraycopy(data, offset, infos[i].url, 0, infos[i].urlLen);
					offset += infos[i].urlLen;
					infos[i].status = data[offset++];
					infos[i].fileSize = PkgTools.readUInt(data, offset);
					offset += 4;
					infos[i].sendTime = PkgTools.readUInt(data, offset);
					offset += 4;
					infos[i].fileType = PkgTools.readShort(data, offset);
					offset += 2;
					infos[i].expireTime = PkgTools.readUInt(data, offset);
					offset += 4;
					infos[i].ip = PkgTools.readUInt(data, offset);
					offset += 4;
					infos[i].uuid = readShortBytes(data, offset);
					offset += 2 + infos[i].uuid.length;
					infos[i].rKey = readShortBytes(data, offset);
					offset += 2 + infos[i].rKey.length;
				}
				break;
			// The signature is a result, a 2-byte length and that many bytes; a negative length
			// makes the allocation throw, which is caught as false.
			case 6:
				file.result = PkgTools.readUInt(data, offset);
				offset += 4;
				file.dataLen = PkgTools.readShort(data, offset);
				offset += 2;
				file.sig = new byte[file.dataLen];
				PkgTools.readBytes(data, offset, file.sig, file.dataLen);
				break;
			default:
				return false;
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Parses an online-file message relayed by the server: the 46-byte peer header from
	 * parseCCHead, five skipped bytes, then a sub-type and a reply type at bytes 51 and 52.
	 * Sub-type 1 carries a file name, a uuid with a 1-byte length, and a path. Sub-type 2 carries
	 * a name, size and transfer offset. Any other sub-type reports false.
	 */
	private boolean parseOLFileCC(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			OLFileCCMsg file = (OLFileCCMsg) msg;
			parseCCHead(file, data);
			int offset = 46 + 5;
			file.subType = data[offset++];
			file.replyType = data[offset++];
			switch (file.subType) {
			case 1:
				file.nameLen = PkgTools.readShort(data, offset);
				offset += 2;
				file.fileName = new byte[file.nameLen];
				System.arraycopy(data, offset, file.fileName, 0, file.nameLen);
				// The name starts at 51 + 2 + 2 = 55, so the field after it is at nameLen + 55; a
				// 30-byte name puts the key length at byte 85.
				offset = file.nameLen + 55;
				file.keyLen = data[offset++];
				file.uuid = new byte[file.keyLen];
				System.arraycopy(data, offset, file.uuid, 0, file.keyLen);
				offset += file.keyLen;
				file.pathLen = PkgTools.readShort(data, offset);
				offset += 2;
				file.path = new byte[file.pathLen];
				System.arraycopy(data, offset, file.path, 0, file.pathLen);
				ok = true;
				break;
			case 2: {
				short len = PkgTools.readShort(data, offset);
				offset += 2;
				byte[] name = new byte[len];
				System.arraycopy(data, offset, name, 0, len);
				offset = len + 55;
				file.name = PkgTools.decodeString(name);
				file.fileSize = PkgTools.readUInt(data, offset);
				offset += 4;
				file.transferOffset = PkgTools.readUInt(data, offset);
				ok = true;
				break;
			}
			default:
				ok = false;
				break;
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * After the 46-byte peer header it keeps byte 46 as actionFlag, skips to byte 51 for a 2-byte
	 * session id and reads the action at byte 53. Actions 1 and 5 carry name, key, file type and
	 * size; action 2 a result and key; 3 and 7 only a key. Other actions succeed with just the
	 * header fields.
	 */
	private boolean parseOLFileInteractionCC(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			OLFileInteractionCCMsg file = (OLFileInteractionCCMsg) msg;
			parseCCHead(file, data);
			file.actionFlag = data[46];
			int offset = 46 + 5;
			file.sessionId = PkgTools.readShort(data, offset);
			offset += 2;
			file.action = data[offset++];
			switch (file.action) {
			case 1:
			case 5: {
				short len = PkgTools.readShort(data, offset);
				offset += 2;
				file.fileName = PkgTools.readString(data, offset, len);
				// The name starts at 54 + 2 = 56, so the key length byte follows at len + 56. That
				// length is a signed byte, so keys of 128 bytes or more make the allocation throw
				// and the parse report false.
				offset = len + 56;
				byte dataLen = data[offset++];
				file.fileKey = new byte[dataLen];
				System.arraycopy(data, offset, file.fileKey, 0, dataLen);
				offset += dataLen;
				file.fileType = data[offset];
				file.fileSize = PkgTools.readUInt(data, offset + 1);
				break;
			}
			case 2: {
				file.result = data[offset++];
				byte dataLen = data[offset];
				file.fileKey = new byte[dataLen];
				System.arraycopy(data, offset + 1, file.fileKey, 0, dataLen);
				break;
			}
			case 3:
			case 7: {
				byte dataLen = data[offset++];
				file.fileKey = new byte[dataLen];
				System.arraycopy(data, offset, file.fileKey, 0, dataLen);
				break;
			}
			default:
				break;
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Copies the six header fields filled by parseHeader; decodeGroupEcho uses it to give the
	 * subclass it creates the header of the generic group message that parseImMsg parsed.
	 */
	private void copyHeader(ImMsg src, ImMsg tgt) {
		tgt.length = src.length;
		tgt.version = src.version;
		tgt.command = src.command;
		tgt.seq = src.seq;
		tgt.uin = src.uin;
		tgt.replyCode = src.replyCode;
	}

	/**
	 * Parses group details from the full group body; its first two bytes are the sub-command and
	 * result already read by decodeGroupEcho, hence the start at offset 2. The fixed part is group
	 * code, group uin, type, creator uin, auth type, category and flags, then name, notice and
	 * intro as length-prefixed strings, with a 2-byte face between name and notice. No exception
	 * is caught here; decodeGroupEcho's catch turns a failure into null.
	 */
	private boolean parseGrpGetInfo(GrpEchoMsg msg, byte[] data) {
		GrpGetInfoEchoMsg ret = (GrpGetInfoEchoMsg) msg;
		// This reads result on the newly created message; decodeGroupEcho stores the packet's
		// result only after this call returns, and calls here only when that byte was 0.
		if (ret.result == 0) {
			int offset = 2;
			ret.groupCode = PkgTools.readUInt(data, offset);
			offset += 4;
			ret.groupUin = PkgTools.readUInt(data, offset);
			offset += 4;
			ret.groupType = data[offset];
			offset += 1;
			ret.constructorUin = PkgTools.readUInt(data, offset);
			offset += 4;
			ret.authType = data[offset];
			offset += 1;
			ret.groupCategory = PkgTools.readUInt(data, offset);
			offset += 4;
			ret.groupFlags = PkgTools.readUInt(data, offset);
			offset += 4;
			ret.nameLen = PkgTools.readShort(data, offset);
			offset += 2;
			byte[] snData = new byte[ret.nameLen];
			PkgTools.readBytes(data, offset, snData, ret.nameLen);
			ret.groupName = PkgTools.decodeString(snData);
			offset += ret.nameLen;
			ret.groupFace = PkgTools.readShort(data, offset);
			offset += 2;
			ret.memoLen = PkgTools.readShort(data, offset);
			offset += 2;
			byte[] snData2 = new byte[ret.memoLen];
			PkgTools.readBytes(data, offset, snData2, ret.memoLen);
			ret.notice = PkgTools.decodeString(snData2);
			offset += ret.memoLen;

			ret.descLen = PkgTools.readShort(data, offset);
			offset += 2;
			byte[] snData3 = new byte[ret.descLen];
			PkgTools.readBytes(data, offset, snData3, ret.descLen);
			ret.intro = PkgTools.decodeString(snData3);
			offset += ret.descLen;

			// member entries: 4-byte uin followed by 1-byte flag
			int cnt = 0;
			int stOffs = offset;
			// The first pass counts 5-byte steps up to the end to size the arrays, so the member
			// tail must be a whole number of entries. With 12 remaining bytes it counts 3, and the
			// third read runs past the array and throws.
			while (offset < data.length) {
				offset += 4;
				offset++;
				cnt++;
			}
			ret.memberUins = new long[cnt];
			ret.memberFlags = new byte[cnt];
			int i = 0;
			for (offset = stOffs; offset < data.length;) {
				ret.memberUins[i] = PkgTools.readUInt(data, offset);
				offset += 4;
				ret.memberFlags[i] = data[offset];
				offset++;
				i++;
			}
		}
		return true;
	}

	/**
	 * Decodes a server-pushed message. Its prefix depends on the header version: a 2-byte type
	 * above 0x601 (one byte otherwise), a 4-byte time from 0x605 on, then the sender uin and a
	 * 2-byte length of the mixed data. The type then picks a layout; only the cases that return
	 * true produce a message. A nonzero reply code, a break out of the switch or an exception all
	 * give false.
	 */
	private boolean parseServerMsg(ImMsg msg, byte[] data, byte[] buf) {
		boolean ok = false;

		try {
			ServerMsg prompt = (ServerMsg) msg;
			if (prompt.replyCode == 0) {
				int offset = 0;
				if (prompt.version > 0x601) {
					prompt.msgType = PkgTools.readShort(data, offset);
					offset += 2;
				} else {
					prompt.msgType = (short) data[offset++];
				}
				if (prompt.version >= 0x605) {
					prompt.time = PkgTools.readUInt(data, offset);
					offset += 4;
				}
				prompt.fromUin = PkgTools.readUInt(data, offset);
				offset += 4;
				short mixdatalen = PkgTools.readShort(data, offset);
				offset += 2;

				switch (prompt.msgType) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 513:
				case 514: {
					// Sender 9999 is refused before any text is read, so such messages are
					// dropped.
					if (prompt.fromUin == 9999L) {
						return false;
					}
					byte[] text = new byte[mixdatalen];
					PkgTools.readBytes(data, offset, text, mixdatalen);
					// A message holding a face image is dropped. parseFaceImage also sets
					// contentType for other markers it meets, and that value decides the checks
					// below.
					if (parseFaceImage(text, prompt)) {
						return false;
					}
					// Plain text (contentType 0) is accepted only when it contains no 0x00 0x16
					// pair; with one, it breaks out of the switch and the result is false. Content
					// type 1 is accepted with no text set, and any other type is refused.
					if (prompt.contentType == 0) {
						if (!hasSeparatorByte(text)) {
							prompt.text = PkgTools.decodeString(text);
							return true;
						}
						break;
					}
					return prompt.contentType == 1;
				}
				case 11: {
					// Buddy notice: type, uin, face, a length-prefixed nick, a flag and a
					// length-prefixed text that is trimmed.
					prompt.buddyInfo.type = data[offset++];
					prompt.buddyInfo.uin = PkgTools.readUInt(data, offset);
					offset += 4;
					prompt.buddyInfo.groupFace = PkgTools.readShort(data, offset);
					offset += 2;
					prompt.buddyInfo.nameLen = PkgTools.readShort(data, offset);
					offset += 2;
					short nameLen = prompt.buddyInfo.nameLen;
					byte[] data1 = new byte[nameLen];
					PkgTools.readBytes(data, offset, data1, nameLen);
					prompt.buddyInfo.nick = PkgTools.decodeString(data1);
					offset += nameLen;
					prompt.buddyInfo.flag = data[offset];
					offset += 1;
					prompt.buddyInfo.msgLen = PkgTools.readShort(data, offset);
					offset += 2;
					short msgLen = prompt.buddyInfo.msgLen;
					byte[] data2 = new byte[msgLen];
					PkgTools.readBytes(data, offset, data2, msgLen);
					prompt.buddyInfo.text = PkgTools.decodeString(data2).trim();
					return true;
				}
				case 12: {
					prompt.contactInfo.type = data[offset++];
					prompt.contactInfo.phoneLen = PkgTools.readShort(data, offset);
					offset += 2;
					short phoneLen = prompt.contactInfo.phoneLen;
					byte[] phoneData = new byte[phoneLen];
					PkgTools.readBytes(data, offset, phoneData, phoneLen);
					String phone = PkgTools.decodeString(phoneData).trim();
					prompt.contactInfo.contact = phone;
					// strip the country code
					if (phone != null && phone.length() > 0) {
						// The plain prefix is tested first, so "86123" becomes "123"; "+86123"
						// fails that test and loses three characters in the second branch, also
						// giving "123".
						if (phone.startsWith("86")) {
							prompt.contactInfo.contact = phone.substring(2);
						} else if (phone.startsWith("+86")) {
							prompt.contactInfo.contact = phone.substring(3);
						}
					}
					offset += phoneLen;
					prompt.contactInfo.nickLen = PkgTools.readShort(data, offset);
					offset += 2;
					short nickLen = prompt.contactInfo.nickLen;
					byte[] nickData = new byte[nickLen];
					PkgTools.readBytes(data, offset, nickData, nickLen);
					prompt.contactInfo.text = PkgTools.decodeString(nickData).trim();
					return true;
				}
				case 13:
				case 14:
					return false;
				case 18:
					return true;
				// Only prType 5 with info 0 carries a notice: two skipped bytes, then URL, title
				// and content, each a 2-byte length and text. Other combinations break out and
				// give false.
				case 24: {
					byte prType = data[offset++];
					byte info = data[offset++];

					if (prType == 5 && info == 0) {
						offset += 2;
						short datlen = PkgTools.readShort(data, offset);
						offset += 2;
						byte[] ndata = new byte[datlen];
						PkgTools.readBytes(data, offset, ndata, datlen);
						offset += datlen;
						prompt.notice.url = PkgTools.decodeString(ndata);

						datlen = PkgTools.readShort(data, offset);
						offset += 2;
						ndata = new byte[datlen];
						PkgTools.readBytes(data, offset, ndata, datlen);
						offset += datlen;
						prompt.notice.title = PkgTools.decodeString(ndata);

						datlen = PkgTools.readShort(data, offset);
						offset += 2;
						ndata = new byte[datlen];
						PkgTools.readBytes(data, offset, ndata, datlen);
						prompt.notice.content = PkgTools.decodeString(ndata);

						return true;
					}
					break;
				}
				case 32:
				case 33:
				case 34: {
					// Group membership change: group uin, event type, member uin and exit type.
					// Exit types 1 and 3 add the operator's uin and a length-prefixed operator
					// name before the final length-prefixed text.
					prompt.groupExitMsg.groupUin = PkgTools.readUInt(data, offset);
					offset += 4;
					prompt.groupExitMsg.eventType = data[offset++];
					prompt.groupExitMsg.memberUin = PkgTools.readUInt(data, offset);
					offset += 4;
					prompt.groupExitMsg.exitType = data[offset++];
					if (prompt.groupExitMsg.exitType == 1 || prompt.groupExitMsg.exitType == 3) {
						prompt.groupExitMsg.operatorUin = PkgTools.readUInt(data, offset);
						offset += 4;
					}
					if (prompt.groupExitMsg.exitType == 1 || prompt.groupExitMsg.exitType == 3) {
						prompt.groupExitMsg.nickLen = PkgTools.readShort(data, offset);
						offset += 2;
						short nickLen = prompt.groupExitMsg.nickLen;
						byte[] nickname = new byte[nickLen];
						PkgTools.readBytes(data, offset, nickname, nickLen);
						prompt.groupExitMsg.operatorName = PkgTools.decodeString(nickname);
						offset += nickLen;
					}
					prompt.groupExitMsg.textLen = PkgTools.readShort(data, offset);
					offset += 2;
					short textLen = prompt.groupExitMsg.textLen;
					byte[] data7 = new byte[textLen];
					PkgTools.readBytes(data, offset, data7, textLen);
					prompt.groupExitMsg.text = PkgTools.decodeString(data7);
					return true;
				}
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
				case 42:
				case 44:
					return false;
				case 43:
					return false;
				// Only sub-type 2 with the switch byte set to 1 is parsed: a uin, then title and
				// content as length-prefixed, trimmed texts. Anything else breaks out and gives
				// false.
				case 96: {
					byte subType = data[offset++];
					byte infoOnOff = data[offset++];

					if (subType == 2 && infoOnOff == 1) {
						prompt.notice.uin = PkgTools.readUInt(data, offset);
						offset += 4;
						short datlen = PkgTools.readShort(data, offset);
						offset += 2;
						byte[] ndata = new byte[datlen];
						PkgTools.readBytes(data, offset, ndata, datlen);
						offset += datlen;
						prompt.notice.title = PkgTools.decodeString(ndata).trim();

						datlen = PkgTools.readShort(data, offset);
						offset += 2;
						ndata = new byte[datlen];
						PkgTools.readBytes(data, offset, ndata, datlen);
						prompt.notice.content = PkgTools.decodeString(ndata).trim();

						return true;
					}
					break;
				}
				case 140: {
					// Extended message: a 2-byte header length measured from the byte after it.
					// Inside that header come kind, flag, status, 8 skipped bytes and two
					// length-prefixed blocks. Parsing then jumps to base + headLen, skips one more
					// length-prefixed field, and fills tailBlock with as many bytes as that array
					// already holds. Everything left is decoded as the text.
					prompt.extInfo.headLen = PkgTools.readShort(data, offset);
					offset += 2;
					int base = offset;

					prompt.extInfo.kind = data[offset++];
					prompt.extInfo.flag = data[offset++];
					prompt.extInfo.status = data[offset++];
					offset += 8;

					short oReg = PkgTools.readShort(data, offset);
					offset += 2;
					prompt.extInfo.firstBlock = new byte[oReg];
					PkgTools.readBytes(data, offset, prompt.extInfo.firstBlock, oReg);
					offset += oReg;
					oReg = PkgTools.readShort(data, offset);
					offset += 2;
					prompt.extInfo.secondBlock = new byte[oReg];
					PkgTools.readBytes(data, offset, prompt.extInfo.secondBlock, oReg);
					// Jumping to base + headLen, instead of continuing from offset, skips any
					// header bytes beyond the two blocks; with base 20 and headLen 40 the next
					// field is read at byte 60.
					offset = base + prompt.extInfo.headLen;
					short otheroReg = PkgTools.readShort(data, offset);
					offset += 2;
					offset += otheroReg;

					PkgTools.readBytes(data, offset, prompt.extInfo.tailBlock, prompt.extInfo.tailBlock.length);
					offset += prompt.extInfo.tailBlock.length;

					int restLen = data.length - offset;
					byte[] rest = new byte[restLen];
					PkgTools.readBytes(data, offset, rest, restLen);
					prompt.text = PkgTools.decodeString(rest);
					return true;
				}
				case 149:
					return false;
				default:
					return false;
				}
			}
			ok = false;
		} catch (Exception ee) {
		}
		return ok;
	}

	/**
	 * Scans the message text two bytes at a time, noting the last positions of two marker byte
	 * values, and reports true only when it meets bytes 19 and 76 two apart after both markers. It
	 * then builds an image name in a 100-byte buffer, one character per two bytes: the marked
	 * span, a derived character, a separator and an extension chosen by another byte. Along the
	 * way it may set msg.contentType to 1 or 3 for other markers; any exception gives false.
	 */
	private boolean parseFaceImage(byte[] data, ServerMsg msg) {
		byte[] name = new byte[100];
		boolean found = false;
		try {
			byte[] pattern = new byte[20];
			pattern[0] = 0;
			pattern[1] = 71;
			pattern[2] = 125;
			pattern[3] = 62;
			pattern[4] = 32;
			pattern[5] = 32;
			pattern[6] = 0;
			pattern[7] = 86;
			pattern[8] = 0;
			pattern[9] = 66;
			pattern[10] = 109;
			pattern[11] = -37;
			pattern[12] = 100;
			pattern[13] = 122;
			int i = 1;
			int closePos = 0;
			int openPos = -1;
			// Starting at 1 and stepping by 2 visits only odd indices, the second byte of each
			// two-byte unit.
			while (i < data.length) {
				if (123 == data[i]) {
					openPos = i;
				}
				if (125 == data[i]) {
					closePos = i;
				}
				// Both markers must have been seen before this pair; otherwise the text is not
				// treated as an image name.
				if (19 == data[i] && i + 2 < data.length && 76 == data[i + 2]) {
					if (closePos == 0 || -1 == openPos) {
						return false;
					}
					// Advances in two-byte steps to the next byte 21; reaching the end sets i to
					// -1 and the method reports false.
					while (true) {
						if (i >= data.length) {
							i = -1;
							break;
						}
						if (21 == data[i]) {
							break;
						}
						i += 2;
					}
					if (-1 == i) {
						return false;
					}
					// With openPos 11 and closePos 31, nameLen is 21 and data[10..30] lands in
					// name[0..20]; starting one byte before openPos keeps the copy aligned on
					// two-byte units. The derived character then goes to name[21], the separator
					// to name[23] and the extension to name[25], [27] and [29]. A nameLen above 91
					// overruns the buffer, throws and gives false.
					int nameLen = closePos + 1 - openPos;
					PkgTools.copyBytes(name, 0, data, openPos - 1, nameLen);
					byte ext = data[i + 4];
					i += 6;
					// Subtracting 65 and adding 48 shifts the byte down by 17, so 65 becomes 48,
					// 66 becomes 49 and so on.
					name[nameLen] = (byte) (data[i] - 65 + 48);
					name[nameLen + 2] = 46;
					// file extension, UTF-16 encoded
					switch (ext) {
					case 65:
						name[nameLen + 4] = 106;
						name[nameLen + 6] = 112;
						name[nameLen + 8] = 103;
						break;
					case 67:
						name[nameLen + 4] = 103;
						name[nameLen + 6] = 105;
						name[nameLen + 8] = 102;
						break;
					case 68:
						name[nameLen + 4] = 98;
						name[nameLen + 6] = 109;
						name[nameLen + 8] = 112;
						break;
					// Any other ext value leaves those three positions zero, so the name carries
					// no extension after the separator.
					default:
						break;
					}
					found = true;
					break;
				}
				// This check and the two below set contentType and stop the scan, or only stop it,
				// without setting found, so parseServerMsg does not drop the message on their
				// account.
				if (21 == data[i] && i + 2 < data.length && 51 == data[i + 2]) {
					msg.contentType = 1;
					break;
				}
				// When bytesEqual matches pattern against data over 14 bytes, contentType becomes
				// 3.
				if (PkgTools.bytesEqual(pattern, data, 14)) {
					msg.contentType = 3;
					break;
				}
				// The scan also stops with no result when the byte two ahead is 71.
				if (i + 2 < data.length && 71 == data[i + 2]) {
					break;
				}
				i += 2;
			}
		} catch (Exception e) {
			found = false;
		}
		if (found) {
			// Only a successful match decodes the buffer into imageName, including any zero bytes
			// left after the extension.
			msg.imageName = PkgTools.decodeString(name);
		}
		return found;
	}

	// reads a 2-byte length field, rejecting values that cannot describe a field size
	private static short readLength(byte[] data, int offset) {
		// Lengths of 0x8000 and above come back as negative shorts. Rejecting them prevents a
		// negative array size or a backward offset move, and the exception is caught further up
		// the parse chain as a failed parse.
		short len = PkgTools.readShort(data, offset);
		if (len < 0) {
			throw new IllegalArgumentException("invalid length " + len);
		}
		return len;
	}

	// reads a field of a 2-byte length followed by that many bytes
	private static byte[] readShortBytes(byte[] data, int offset) {
		// The caller advances by 2 + value.length, so for a length field of 16 the next field
		// starts 18 bytes on.
		byte[] value = new byte[readLength(data, offset)];
		PkgTools.readBytes(data, offset + 2, value, value.length);
		return value;
	}

	/**
	 * All group requests share command 0x6d, whose replies parseImMsg hands to decodeGroupEcho.
	 */
	private byte[] buildGroupPacket(long tUin, short seq, int len, byte[] buf) {
		return buildPacket(tUin, seq, (short) 0x6d, len, buf);
	}

	/**
	 * Splits group-card text, handled as two-byte units, into plain text and markup records that
	 * start with the unit 0x00 0x15. A record whose next unit is 0x00 0x36 adds a picture string
	 * to groupMsg.pictures; one with 0x00 0x37 repeats an earlier picture by index. Plain units
	 * are copied to the returned array, so the result is the text with all records removed.
	 */
	private byte[] parseGrpCardMarkup(byte[] data, GrpCardImMsg cardMsg) {
		int start = 0;
		ByteArrayOutputStream allData = new ByteArrayOutputStream();
		byte rCount = 0;
		while (start < data.length) {
			if (data[start] == 0x00 && start + 1 < data.length
					&& data[start + 1] == 0x15 && start + 0 < data.length) {
				if (data[start + 2] == 0x00 && data[start + 3] == 0x36) {
					int pos = start + 4;
					// The record length is two digit characters at pos+3 and pos+5, read as a
					// decimal count of two-byte units: bytes 0x31 and 0x32 give 12 units, so range
					// is 24 bytes and the whole record is skipped in one step.
					int range = ((data[pos + 3] - 0x30) * 10 + (data[pos + 5] - 0x30)) * 2;
					// A zero or negative length would leave start where it is, so the loop could
					// never end; throwing ends the parse instead, and parseGrpCard's catch reports
					// false.
					if (range <= 0) {
						throw new IllegalArgumentException("invalid markup length " + range);
					}
					pos += 6;
					// stPos and edPos are offsets from 0x41, so 0x41 gives 0 and 0x44 gives 3;
					// stPos times two is the byte length of the picture string read below.
					int stPos = data[pos + 1] - 0x41;
					pos += 2;
					int edPos = data[pos + 1] - 0x41;
					pos += 2;
					byte fontsize = data[pos + 1];
					pos += 2;
					byte fontColor = data[pos + 1];
					pos += 2;
					PkgTools.readString(data, pos, 16);
					pos += 16;
					String workPos = PkgTools.readString(data, pos, 16);
					pos += 16;
					// Long.parseLong with radix 16 throws on text that is not hexadecimal after
					// trimming, which also ends the parse as false.
					PkgTools.convertUin(Long.parseLong(workPos.trim(), 16));
					String phoneNum = "" + Long.parseLong(PkgTools.readString(data, pos, 16).trim(), 16);

					// The picture string starts 48 bytes past pos, beyond the third 16-byte field
					// and 32 more bytes.
					String cardImUTF16BE = PkgTools.readString(data, pos + 16 + 32,
							stPos * 2);
					if (cardMsg.groupMsg.pictures == null)
						cardMsg.groupMsg.pictures = new Vector();
					cardMsg.groupMsg.pictures.addElement(cardImUTF16BE);

					rCount++;
					start += range;
					continue;
				}
				if (data[start + 2] == 0x00 && data[start + 3] == 0x37) {
					int pos = start + 4;
					int length_MN1 = ((data[pos + 3] - 0x30) * 10 + (data[pos + 5] - 0x30)) * 2;
					if (length_MN1 <= 0) {
						throw new IllegalArgumentException("invalid markup length " + length_MN1);
					}
					// The index byte is also relative to 0x41. The referenced picture must already
					// be in the vector or elementAt throws; with no vector yet, the record is
					// skipped and nothing is added.
					byte eid = (byte) (data[pos + 6 + 1] - 0x41);
					if (cardMsg.groupMsg.pictures != null)
						cardMsg.groupMsg.pictures.addElement(cardMsg.groupMsg.pictures.elementAt(eid));
					start += length_MN1;
					continue;
				}
			}
			// Non-record units are copied two bytes at a time, so an odd-length input makes the
			// second write read past the end and throw.
			allData.write(data[start]);
			allData.write(data[start + 1]);
			start += 2;
		}
		return allData.toByteArray();
	}

	/**
	 * After the sub-command and result bytes it reads the group uin and a status type, then treats
	 * the rest as 4-byte uins of online members. The tail must divide evenly by four: 9 bytes
	 * count as 3 entries, the third read throws, and decodeGroupEcho turns that into null.
	 */
	private boolean parseGrpGetMemStat(GrpEchoMsg msg, byte[] data) {

		GrpGetMemStatEchoMsg ret = (GrpGetMemStatEchoMsg) msg;
		if (ret.result == 0) {
			int offset = 2;
			ret.groupUin = PkgTools.readUInt(data, offset);
			offset += 4;
			ret.statusType = data[offset];
			offset += 1;
			int cnt = 0;
			int stOffs = offset;
			while (offset < data.length) {
				offset += 4;
				cnt++;
			}

			ret.onlineUins = new long[cnt];
			int i = 0;
			for (offset = stOffs; offset < data.length;) {
				ret.onlineUins[i++] = PkgTools.readUInt(data, offset);
				offset += 4;
			}
		}
		return true;
	}

	/**
	 * Member records are uin (4), face (2), age (1), gender (1), a length-prefixed nick and flags
	 * (4): 14 bytes plus the nick, so 20 bytes for a 6-byte nick. A first pass steps over records
	 * to count them, using readLength so a negative length cannot move the scan backwards; the
	 * second pass fills the arrays.
	 */
	private boolean parseGrpGetMemInfo(GrpEchoMsg msg, byte[] data) {
		GrpGetMemInfoEchoMsg ret = (GrpGetMemInfoEchoMsg) msg;
		if (ret.result == 0) {
			int cnt = 0;
			int offset = 2;
			ret.groupUin = PkgTools.readUInt(data, offset);
			offset += 4;

			int stOffs = offset;
			while (offset < data.length) {
				offset += 8;
				int snLen = readLength(data, offset);
				offset = offset + snLen + 2;
				offset += 4;
				cnt++;
			}

			ret.memberUins = new long[cnt];
			ret.faces = new short[cnt];
			ret.ages = new byte[cnt];
			ret.genders = new byte[cnt];
			ret.nickLens = new short[cnt];
			ret.nicknames = new String[cnt];
			ret.flags = new long[cnt];

			offset = stOffs;
			for (int i = 0; i < cnt; i++) {
				ret.memberUins[i] = PkgTools.readUInt(data, offset);
				offset += 4;
				ret.faces[i] = PkgTools.readShort(data, offset);
				offset += 2;

				ret.ages[i] = data[offset++];
				ret.genders[i] = data[offset++];

				ret.nickLens[i] = (short) PkgTools.readShort(data, offset);
				offset += 2;
				byte[] snData = new byte[ret.nickLens[i]];
				PkgTools.readBytes(data, offset, snData, ret.nickLens[i]);
				ret.nicknames[i] = PkgTools.decodeString(snData);
				offset += ret.nickLens[i];

				ret.flags[i] = PkgTools.readUInt(data, offset);
				offset += 4;
			}
		}
		return true;
	}

	/**
	 * Looks for 0x00 followed by 0x16 at any position, odd or even; an array of fewer than two
	 * bytes has no such pair.
	 */
	private boolean hasSeparatorByte(byte[] data) {
		boolean bHas = false;
		for (int cnt = 0; cnt < data.length - 1; cnt++) {
			if ((data[cnt] == 0x00) && (data[cnt + 1] == 0x16)) {
				bHas = true;
				break;
			}
		}
		return bHas;
	}

	/**
	 * Reads a 4-byte server IP and copies two port bytes into the existing serverPort array. Only
	 * null or empty bodies are refused here; any exception from the reads reaches parseImMsg,
	 * which returns null.
	 */
	private boolean parseNoteRedirect(ImMsg msg, byte[] data) {
		boolean ok;
		if (data != null && data.length >= 1) {
			NoteRedirectMsg note = (NoteRedirectMsg) msg;
			int offset = 0;
			note.serverIp = PkgTools.readUInt(data, offset);
			offset += 4;
			PkgTools.copyBytes(note.serverPort, 0, data, offset, 2);
			ok = true;
		} else {
			ok = false;
		}
		return ok;
	}

	/**
	 * Unlike the other parsers, it receives the whole packet: parseImMsg passes headIn for command
	 * 0x49, so the header is parsed again here and the body read from byte 14. Reply 0 gives a
	 * 16-byte session key, then a counted list of type-length-value items that are stepped over.
	 * Reply 2 gives a redirect IP and 2-byte port; other replies report false.
	 */
	private boolean parseGetKeyEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			int offset = 0;
			GetKeyEchoMsg ret_msg = (GetKeyEchoMsg) msg;
			parseHeader(ret_msg, data);
			if (ret_msg.replyCode == 0) {
				offset = 14;
				// An existing key array is overwritten in place; otherwise a 16-byte one is
				// allocated.
				if (ret_msg.sessionKey == null) {
					ret_msg.sessionKey = new byte[16];
				}
				PkgTools.readBytes(data, offset, ret_msg.sessionKey, 16);
				offset += 16;
				byte len = data[offset++];
				for (int i = 0; i < len; i++) {
					byte type = data[offset++];
					short length = PkgTools.readShort(data, offset);
					offset += 2;
					PkgTools.readBytes(data, offset, new byte[length], length);
					offset += length;
				}
				ok = true;
			} else if (ret_msg.replyCode == 2) {
				offset = 14;
				ret_msg.redirectIp = PkgTools.readUInt(data, offset);
				offset += 4;
				PkgTools.readBytes(data, offset, ret_msg.redirectPort, 2);
				offset += 2;
				ok = true;
			} else if (ret_msg.replyCode == 0x0a) {
				ok = false;
			} else if (ret_msg.replyCode == 0x0b) {
				ok = false;
			} else {
				ok = false;
			}
		} catch (Exception ee) {
		}
		return ok;
	}

	/**
	 * Reads uin and result. Result 0 is followed by an allow byte, 0x99 by nothing, and any other
	 * value by a question whose 1-byte length is masked to 0 to 255.
	 */
	private boolean parseFriendValidateInfo(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			FriendValidateInfoMsg validate = (FriendValidateInfoMsg) msg;

			int offset = 0;
			validate.uin = PkgTools.readUInt(data, offset);
			offset += 4;
			validate.result = data[offset++];

			// Masking makes 0x99 match as 153 rather than the negative byte value it holds.
			switch (validate.result & 0xff) {
			case 0:
				validate.allow = data[offset++];
				break;
			case 0x99:
				break;
			default:
				validate.questionLen = data[offset++];
				byte[] question = new byte[validate.questionLen & 0xff];
				PkgTools.copyBytes(question, 0, data, offset, question.length);
				offset += question.length;
				validate.question = PkgTools.decodeString(question);
				break;
			}
			ok = true;
		} catch (Exception e) {

		}
		return ok;
	}

	/**
	 * Type 1 is a page of flags: next sequence, a 1-byte flag width, then entries of a uin plus
	 * that many flag bytes up to the end of the body; a negative width is refused. Type 2 is one
	 * uin followed by all remaining bytes as its flag. Other types report false.
	 */
	private boolean parseFriendFlagEx(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			FriendFlagExEchoMsg flag = (FriendFlagExEchoMsg) msg;

			int offset = 0;
			flag.type = data[offset++];
			switch (flag.type) {
			case 1:
				flag.nextSeq = PkgTools.readShort(data, offset);
				offset += 2;
				flag.flagLen = data[offset++];
				if (flag.flagLen < 0) {
					return false;
				}

				int cnt = 0;
				int start = offset;
				// With width 2 each entry is 6 bytes, so 18 remaining bytes count 3 entries; the
				// counting pass rounds a partial last entry up to a whole one.
				while (offset < data.length) {
					offset += 4;
					offset += flag.flagLen;
					cnt++;
				}
				flag.uins = new long[cnt];
				flag.flags = new byte[cnt][flag.flagLen];
				offset = start;
				for (int i = 0; i < cnt; i++) {
					flag.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					PkgTools.readBytes(data, offset, flag.flags[i], flag.flagLen);
					offset += flag.flagLen;
				}
				ok = true;
				break;
			case 2:
				flag.uin = PkgTools.readUInt(data, offset);
				offset += 4;

				int offs = data.length - offset;
				// An existing flag array is reused; a new one is sized to exactly the bytes left
				// after the uin.
				if (flag.flag == null)
					flag.flag = new byte[offs];
				PkgTools.readBytes(data, offset, flag.flag, offs);
				ok = true;
				break;
			default:
				ok = false;
				break;
			}
		} catch (Exception e) {

		}
		return ok;
	}

	/**
	 * Success (reply 0) lays out uin, server version, login IP, port and status, a 32-byte client
	 * key, an optional 4-byte server time, then a counted list of type-length-value items. Item
	 * type 1 with length 4 is the session id, 2 the server key, 3 the login token and 4 tokenA;
	 * other types are skipped. Reply 2 gives a redirect address, 0x0C a 2-byte error code, and 3
	 * or 4 a length-prefixed message; other replies succeed with only the header.
	 */
	private boolean parseLoginEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			LoginEchoMsg login = (LoginEchoMsg) msg;
			if (login.replyCode == 0x00) {
				int offset = 0;
				login.uin = PkgTools.readUInt(data, offset);
				offset += 4;
				login.serverVersion = PkgTools.readShort(data, offset);
				offset += 2;
				login.loginIp = PkgTools.readUInt(data, offset);
				offset += 4;
				login.loginPort = PkgTools.readShort(data, offset);
				offset += 2;
				login.loginStatus = PkgTools.readShort(data, offset);
				offset += 2;
				login.clientKey = new byte[32];
				PkgTools.readBytes(data, offset, login.clientKey, 32);
				offset += 32;

				// Server time is taken only when four bytes remain after the key. The fixed part
				// is thus 46 bytes, or 50 with the time, and the item count is read right after
				// whichever applies.
				if (offset + 4 <= data.length) {
					login.serverTime = PkgTools.readUInt(data, offset);
					offset += 4;
				}

				// The item count is a signed byte; counts above 127 read as negative and no item
				// is parsed.
				byte tlvCount = data[offset];
				++offset;
				for (byte i = 0; i < tlvCount; i++) {
					byte type = data[offset++];
					short len = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] value = new byte[len];
					PkgTools.readBytes(data, offset, value, len);
					offset += len;
					if (type == 1 && len == 4) {
						login.sessionId = PkgTools.readUInt(value, 0);
						continue;
					}
					if (type == 2) {
						login.serverKey = value;
						continue;
					}
					if (type == 3) {
						login.loginToken = value;
						continue;
					}
					if (type == 4) {
						login.tokenA = value;
						continue;
					}
				}
			} else if (login.replyCode == 0x02) {
				login.redirectIp = PkgTools.readUInt(data, 0);
				PkgTools.readBytes(data, 4, login.redirectPort, 2);
			} else if (login.replyCode == 0x0C) {
				login.errorCode = PkgTools.readShort(data, 00);
			} else if (login.replyCode == 3 || login.replyCode == 4) {
				int ioff = 0;
				short len = PkgTools.readShort(data, ioff);
				ioff += 2;

				login.message = PkgTools.readString(data, ioff, len);
			}
			ok = true;
		} catch (Exception e) {}
		return ok;
	}

	private boolean parseHelloEcho(ImMsg msg, byte[] data) {
		return true;
	}

	/**
	 * From version 0x602 the body is a result byte; for result 0 it continues with a sequence, a
	 * time and 6-byte entries. Each entry is a uin, a type, and a byte whose bits 2 to 5 give the
	 * value. Older versions send only 4-byte uins.
	 */
	private boolean parseListEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			ListEchoMsg ret_msg = (ListEchoMsg) msg;
			if (ret_msg.replyCode == 0) {
				if (ret_msg.version >= 0x602)
				{
					int idx = 0;
					ret_msg.result = data[idx++];
					if (ret_msg.result == 0) {
						ret_msg.seq = PkgTools.readUInt(data, idx);
						idx += 4;
						ret_msg.time = PkgTools.readUInt(data, idx);
						idx += 4;
						// The 9 fixed bytes are subtracted before dividing: a 45-byte body holds
						// (45 - 9) / 6 = 6 entries.
						int count = (data.length - 1 - 4 - 4) / 6;
						ret_msg.uins = new long[count];
						ret_msg.types = new byte[count];
						ret_msg.values = new byte[count];

						for (int i = 0; idx < data.length; ++i) {
							ret_msg.uins[i] = PkgTools.readUInt(data, idx);
							idx += 4;
							ret_msg.types[i] = data[idx++];
							byte efid = data[idx++];
							// Shifting right by 2 and masking with 0x0f keeps bits 2 to 5, so a
							// byte of 0x2C yields 11.
							ret_msg.values[i] = (byte) ((efid >> 2) & 0x0f);
						}
					}
				} else {
					// A 12-byte body gives 3 uins; the body length must be a multiple of four for
					// the last read to stay inside it.
					ret_msg.legacyUins = new long[data.length / 4];
					for (int idx = 0, i = 0; idx < data.length; ++i) {
						long value = PkgTools.readUInt(data, idx);
						ret_msg.legacyUins[i] = value;
						idx += 4;
					}
				}
			}
			ok = true;
		} catch (Exception ee) {
		}
		return ok;
	}

	/**
	 * Reply 0 gives the uin and a 2-byte status; other replies succeed with only the header.
	 */
	private boolean parseUpdateStatEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			UpdateStatEchoMsg upd = (UpdateStatEchoMsg) msg;
			if (upd.replyCode == 0) {
				int offset = 0;
				upd.uin = PkgTools.readUInt(data, offset);
				offset += 4;
				upd.status = PkgTools.readShort(data, offset);
			}
			ok = true;
		} catch (Exception e) {

		}
		return ok;
	}

	/**
	 * The 2-byte info type selects how much profile is present. Type 1 is uin and nick; type 2
	 * adds face, age, gender and a description; type 3 is the full profile, with 24
	 * length-prefixed strings in a fixed order mixed with fixed-width fields. Each string is a
	 * 2-byte length followed by its bytes, so every read must stay in step. A nonzero reply or
	 * another info type reports false.
	 */
	private boolean parseGetInfoEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			GetInfoEchoMsg info = (GetInfoEchoMsg) msg;
			if (info.replyCode == 0x00) {
				int offset = 0;
				info.infoType = PkgTools.readShort(data, offset);
				offset += 2;
				if (info.infoType == 0x01) {
					info.uin = PkgTools.readUInt(data, offset);
					offset += 4;
					info.nickLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] nick_name = new byte[info.nickLen];
					PkgTools.readBytes(data, offset, nick_name, info.nickLen);
					info.nick = PkgTools.decodeString(nick_name);
					ok = true;
				} else if (info.infoType == 0x02) {
					info.uin = PkgTools.readUInt(data, offset);
					offset += 4;
					info.face = PkgTools.readShort(data, offset);
					offset += 2;
					info.age = PkgTools.readShort(data, offset);
					offset += 2;
					info.gender = PkgTools.readShort(data, offset);
					offset += 2;
					info.nickLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] nick_name = new byte[info.nickLen];
					PkgTools.readBytes(data, offset, nick_name, info.nickLen);
					offset += info.nickLen;
					info.nick = PkgTools.decodeString(nick_name);
					info.descLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] desc = new byte[info.descLen];
					PkgTools.readBytes(data, offset, desc, info.descLen);
					offset += info.descLen;
					info.desc = PkgTools.decodeString(desc);
					ok = true;
				} else if (info.infoType == 0x03) {
					info.uin = PkgTools.readUInt(data, offset);
					offset += 4;
					info.nickLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] nick_name = new byte[info.nickLen];
					PkgTools.readBytes(data, offset, nick_name, info.nickLen);
					offset += info.nickLen;
					info.nick = PkgTools.decodeString(nick_name);

					info.jobLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] job = new byte[info.jobLen];
					PkgTools.readBytes(data, offset, job, info.jobLen);
					offset += info.jobLen;
					info.job = PkgTools.decodeString(job);

					info.descLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] desc = new byte[info.descLen];
					PkgTools.readBytes(data, offset, desc, info.descLen);
					offset += info.descLen;
					info.desc = PkgTools.decodeString(desc);

					info.emailLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] email = new byte[info.emailLen];
					PkgTools.readBytes(data, offset, email, info.emailLen);
					offset += info.emailLen;
					info.email = PkgTools.decodeString(email);

					info.address1Len = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] address1 = new byte[info.address1Len];
					PkgTools.readBytes(data, offset, address1, info.address1Len);
					offset += info.address1Len;
					info.address1 = PkgTools.decodeString(address1);

					info.address2Len = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] address2 = new byte[info.address2Len];
					PkgTools.readBytes(data, offset, address2, info.address2Len);
					offset += info.address2Len;
					info.address2 = PkgTools.decodeString(address2);

					info.age = PkgTools.readShort(data, offset);
					offset += 2;
					info.gender = PkgTools.readShort(data, offset);
					offset += 2;
					info.companyLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] company = new byte[info.companyLen];
					PkgTools.readBytes(data, offset, company, info.companyLen);
					offset += info.companyLen;
					info.company = PkgTools.decodeString(company);

					info.mainPageLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] mainp = new byte[info.mainPageLen];
					PkgTools.readBytes(data, offset, mainp, info.mainPageLen);
					offset += info.mainPageLen;
					info.mainPage = PkgTools.decodeString(mainp);

					info.secondPageLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] sec = new byte[info.secondPageLen];
					PkgTools.readBytes(data, offset, sec, info.secondPageLen);
					offset += info.secondPageLen;
					info.secondPage = PkgTools.decodeString(sec);

					info.mobileLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] cellphone = new byte[info.mobileLen];
					PkgTools.readBytes(data, offset, cellphone, info.mobileLen);
					offset += info.mobileLen;
					info.mobile = PkgTools.decodeString(cellphone);

					info.phoneLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] telephone = new byte[info.phoneLen];
					PkgTools.readBytes(data, offset, telephone, info.phoneLen);
					offset += info.phoneLen;
					info.phone = PkgTools.decodeString(telephone);

					info.faxLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] fax = new byte[info.faxLen];
					PkgTools.readBytes(data, offset, fax, info.faxLen);
					offset += info.faxLen;
					info.fax = PkgTools.decodeString(fax);

					info.homeLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] home = new byte[info.homeLen];
					PkgTools.readBytes(data, offset, home, info.homeLen);
					offset += info.homeLen;
					info.home = PkgTools.decodeString(home);

					info.homeplaceLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] homeplace = new byte[info.homeplaceLen];
					PkgTools.readBytes(data, offset, homeplace, info.homeplaceLen);
					offset += info.homeplaceLen;
					info.homeplace = PkgTools.decodeString(homeplace);

					info.home2Len = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] home2 = new byte[info.home2Len];
					PkgTools.readBytes(data, offset, home2, info.home2Len);
					offset += info.home2Len;
					info.home2 = PkgTools.decodeString(home2);

					info.importantLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] important = new byte[info.importantLen];
					PkgTools.readBytes(data, offset, important, info.importantLen);
					offset += info.importantLen;
					info.important = PkgTools.decodeString(important);

					info.interestsLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] interests = new byte[info.interestsLen];
					PkgTools.readBytes(data, offset, interests, info.interestsLen);
					offset += info.interestsLen;
					info.interests = PkgTools.decodeString(interests);

					info.face = PkgTools.readShort(data, offset);
					offset += 2;

					info.collegeLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] college = new byte[info.collegeLen];
					PkgTools.readBytes(data, offset, college, info.collegeLen);
					offset += info.collegeLen;
					info.college = PkgTools.decodeString(college);

					info.majorLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] major = new byte[info.majorLen];
					PkgTools.readBytes(data, offset, major, info.majorLen);
					offset += info.majorLen;
					info.major = PkgTools.decodeString(major);

					info.workCompanyLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] commponey = new byte[info.workCompanyLen];
					PkgTools.readBytes(data, offset, commponey, info.workCompanyLen);
					offset += info.workCompanyLen;
					info.workCompany = PkgTools.decodeString(commponey);

					info.workDeptLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] commdept = new byte[info.workDeptLen];
					PkgTools.readBytes(data, offset, commdept, info.workDeptLen);
					offset += info.workDeptLen;
					info.workDept = PkgTools.decodeString(commdept);

					info.occupationLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] woccu = new byte[info.occupationLen];
					PkgTools.readBytes(data, offset, woccu, info.occupationLen);
					offset += info.occupationLen;
					info.occupation = PkgTools.decodeString(woccu);

					info.positionLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] commpos = new byte[info.positionLen];
					PkgTools.readBytes(data, offset, commpos, info.positionLen);
					offset += info.positionLen;
					info.position = PkgTools.decodeString(commpos);

					// Education, blood type and marriage are single bytes between the position
					// string and the web page string.
					info.education = data[offset++];
					info.bloodType = data[offset++];
					info.marriage = data[offset++];

					info.webPageLen = PkgTools.readShort(data, offset);
					offset += 2;
					byte[] webp = new byte[info.webPageLen];
					PkgTools.readBytes(data, offset, webp, info.webPageLen);
					offset += info.webPageLen;
					info.webPage = PkgTools.decodeString(webp);

					info.zodiacSign = data[offset++];
					// Zodiac values outside 0 to 12 are replaced by 0, so an unknown byte such as
					// 20 is stored as 0.
					if (info.zodiacSign < 0 || info.zodiacSign > 12) {
						info.zodiacSign = 0;
					}
					info.chineseZodiac = data[offset++];
					if (info.chineseZodiac < 0 || info.chineseZodiac > 12) {
						info.chineseZodiac = 0;
					}
					info.showFlag = data[offset++];
					ok = true;
				} else {
					ok = false;
				}
			} else {
				ok = false;
			}
		} catch (Exception e) {

		}

		return ok;
	}

	/**
	 * Reply 0 lists records of uin (4), face, age and gender (2 each), a length-prefixed nick and
	 * a length-prefixed location; a counting pass sizes the arrays before they are filled. Other
	 * replies succeed with the arrays unset.
	 */
	private boolean parseFingerEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			FingerEchoMsg finger = (FingerEchoMsg) msg;

			if (finger.replyCode == 0) {
				short len = 0;
				short slen = 0;
				int cnt = 0;
				int offset = 0;
				// The counting pass skips the 10 fixed bytes and both strings of each record,
				// using readLength so a negative length fails the parse instead of moving
				// backwards; 4- and 6-byte strings make a 24-byte record.
				while (offset < data.length) {
					offset += 10;
					slen = readLength(data, offset);
					offset += 2 + slen;
					slen = readLength(data, offset);
					offset += 2 + slen;
					cnt++;
				}

				finger.uins = new long[cnt];
				finger.faces = new short[cnt];
				finger.ages = new short[cnt];
				finger.genders = new short[cnt];
				finger.nicks = new String[cnt];
				finger.locations = new String[cnt];

				offset = 0;
				for (int i = 0; offset < data.length; ++i) {
					finger.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					finger.faces[i] = PkgTools.readShort(data, offset);
					offset += 2;
					finger.ages[i] = PkgTools.readShort(data, offset);
					offset += 2;
					finger.genders[i] = PkgTools.readShort(data, offset);
					offset += 2;
					len = PkgTools.readShort(data, offset);
					offset += 2;
					finger.nicks[i] = PkgTools.readString(data, offset, len);
					offset += len;
					len = PkgTools.readShort(data, offset);
					offset += 2;
					finger.locations[i] = PkgTools.readString(data, offset, len);
					offset += len;
				}
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Reply 0 holds type, result, a 16-byte key and a signature whose 1-byte length is masked to 0
	 * to 255, so 0xF0 means 240 bytes.
	 */
	private boolean parseGetSigEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			GetSigEchoMsg sig = (GetSigEchoMsg) msg;
			if (sig.replyCode == 0) {
				int offset = 0;
				sig.type = data[offset++];
				sig.result = data[offset++];
				sig.sigKey = new byte[16];
				PkgTools.readBytes(data, offset, sig.sigKey, 16);
				offset += 16;

				sig.sigLen = (short) (data[offset++] & 0xff);
				sig.sig = new byte[sig.sigLen];
				PkgTools.readBytes(data, offset, sig.sig, sig.sigLen);
			}
			ok = true;
		} catch (Exception e) {

		}
		return ok;
	}

	/**
	 * Reads next sequence and count, then records of uin and level (4 each), face (2), age, gender
	 * and nick length (1 each) and the nick, 13 bytes plus the nick. A count of zero or less
	 * leaves the arrays unset and still succeeds.
	 */
	private boolean parseGetSmpInfoEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			GetSmpInfoEchoMsg smpinfo = (GetSmpInfoEchoMsg) msg;

			smpinfo.nextSeq = PkgTools.readShort(data, 0);
			smpinfo.count = PkgTools.readShort(data, 2);
			int offset = 4;

			if (smpinfo.count > 0) {
				smpinfo.uins = new long[smpinfo.count];
				smpinfo.levels = new long[smpinfo.count];
				smpinfo.faces = new short[smpinfo.count];
				smpinfo.ages = new byte[smpinfo.count];
				smpinfo.genders = new byte[smpinfo.count];
				smpinfo.nickLens = new byte[smpinfo.count];
				smpinfo.nicknames = new String[smpinfo.count];

				for (int i = 0; i < smpinfo.count; i++) {
					smpinfo.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					smpinfo.levels[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					smpinfo.faces[i] = PkgTools.readShort(data, offset);
					offset += 2;
					smpinfo.ages[i] = data[offset++];
					smpinfo.genders[i] = data[offset++];
					smpinfo.nickLens[i] = data[offset++];
					smpinfo.nicknames[i] = PkgTools.readString(data, offset, smpinfo.nickLens[i]);
					offset += smpinfo.nickLens[i];
				}
			}
			ok = true;
		} catch (Exception e) {

		}
		return ok;
	}

	/**
	 * Sub-type 1 is a single level byte. Sub-type 0 is a result byte and a page of remark records;
	 * sub-type 3 is one record with no result byte, and a body of one byte means no record. A
	 * record is uin (4), flag (1) and seven length-prefixed strings: remark, mobile, phone,
	 * address, email, zip code and note. Any other sub-type succeeds with nothing read past the
	 * first byte.
	 */
	private boolean parseGetFriendMemEcho(ImMsg msg, byte[] data) {
		GetFriendMemEchoMsg friends = (GetFriendMemEchoMsg) msg;
		boolean ok = false;
		try {
			int offset = 0;
			friends.subType = data[offset++];
			if (friends.subType == 0x01) {
				friends.level = data[offset++];
				ok = true;
			} else {
				if (friends.subType == 0x00 || friends.subType == 0x03) {
					int cnt = 0;
					if (friends.subType == 0x03) {
						if (data.length <= 1)
							return true;
						cnt = 1;
					} else {
						friends.result = data[offset++];
						int scan = offset;
						// The scan steps over the 5 fixed bytes and the seven strings of each
						// record to count them; readLength refuses negative lengths, so a
						// malformed page fails instead of moving the scan backwards.
						while (scan < data.length) {
							scan += 5;
							scan += readLength(data, scan) + 2;
							scan += readLength(data, scan) + 2;
							scan += readLength(data, scan) + 2;
							scan += readLength(data, scan) + 2;
							scan += readLength(data, scan) + 2;
							scan += readLength(data, scan) + 2;
							scan += readLength(data, scan) + 2;
							++cnt;
						}
						// The page after the last one is empty: it ends the remark list.
						friends.endFlag = (byte) (cnt == 0 ? 1 : 0);
					}
					if (cnt > 0) {
						friends.uins = new long[cnt];
						friends.flags = new byte[cnt];
						friends.remarks = new String[cnt];
						friends.mobile = new String[cnt];
						friends.phone = new String[cnt];
						friends.address = new String[cnt];
						friends.email = new String[cnt];
						friends.zipCode = new String[cnt];
						friends.note = new String[cnt];
						// The fill pass continues from offset, which is 1 for sub-type 3 and 2 for
						// sub-type 0, just past the result byte.
						short inlen = 0;
						for (int i = 0; i < cnt; ++i) {
							friends.uins[i] = PkgTools.readUInt(data, offset);
							offset += 4;
							friends.flags[i] = data[offset++];

							inlen = PkgTools.readShort(data, offset);
							offset += 2;
							friends.remarks[i] = PkgTools.readString(data, offset, inlen);
							offset += inlen;

							inlen = PkgTools.readShort(data, offset);
							offset += 2;
							friends.mobile[i] = PkgTools.readString(data, offset, inlen);
							offset += inlen;

							inlen = PkgTools.readShort(data, offset);
							offset += 2;
							friends.phone[i] = PkgTools.readString(data, offset, inlen);
							offset += inlen;

							inlen = PkgTools.readShort(data, offset);
							offset += 2;
							friends.address[i] = PkgTools.readString(data, offset, inlen);
							offset += inlen;

							inlen = PkgTools.readShort(data, offset);
							offset += 2;
							friends.email[i] = PkgTools.readString(data, offset, inlen);
							offset += inlen;

							inlen = PkgTools.readShort(data, offset);
							offset += 2;
							friends.zipCode[i] = PkgTools.readString(data, offset, inlen);
							offset += inlen;

							inlen = PkgTools.readShort(data, offset);
							offset += 2;
							friends.note[i] = PkgTools.readString(data, offset, inlen);
							offset += inlen;

						}
					}
				}
				ok = true;
			}
		} catch (Exception e) {

		}
		return ok;
	}

	/**
	 * Reads a sub-command and a result, and parses further fields only when the result is 0; a
	 * nonzero result still reports success with just those two bytes set. Sub-commands 0x0c, 0x10,
	 * 0x1b and 0x1d return a group sequence plus up to two single-byte group fields. 0x1f returns
	 * the group list, 0xaa has no body, and other sub-commands report false.
	 */
	private boolean parseFriendGroupInfoEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			FriendGroupInfoEchoMsg group = (FriendGroupInfoEchoMsg) msg;
			int offset = 0;
			group.subCmd = data[offset++];
			group.result = data[offset++];

			// Masking with 0xff lets 0xaa, a negative byte, match its case label.
			switch (group.subCmd & 0xff) {
			case 0x0c:
				switch (group.result) {
				case 0:
					group.groupSeq = PkgTools.readUInt(data, offset);
					offset += 4;
					group.groupId = data[offset];
					break;
				}
				ok = true;
				break;
			case 0x10:
				switch (group.result) {
				case 0:
					group.groupSeq = PkgTools.readUInt(data, offset);
					break;
				}
				ok = true;
				break;
			case 0x1b:
				switch (group.result) {
				case 0:
					group.groupSeq = PkgTools.readUInt(data, offset);
					offset += 4;
					group.groupId = data[offset];
					group.groupKind = data[offset + 1];
					break;
				}
				ok = true;
				break;
			case 0x1d:
				switch (group.result) {
				case 0:
					group.groupSeq = PkgTools.readUInt(data, offset);
					offset += 4;
					group.groupId = data[offset];
					group.groupSort = data[offset + 1];
					break;
				}
				ok = true;
				break;
			case 0x1f:
				switch (group.result) {
				case 0:
					group.groupSeq = PkgTools.readUInt(data, offset);
					offset += 4;
					group.groupCount = PkgTools.readShort(data, offset);

					int cnt = 0;
					int stOffs = offset = offset + 2;
					// Each list entry is slot (1), kind (1) and a length-prefixed name, so the
					// counting pass adds 2, then the length plus 2; a 6-byte name makes a 10-byte
					// entry. The arrays are sized from the entries actually present, not from
					// groupCount.
					while (offset < data.length) {
						offset += 2;
						int qlst = readLength(data, offset) + 2;
						offset += qlst;
						++cnt;
					}

					group.groupSlots = new byte[cnt];
					group.groupKinds = new byte[cnt];
					group.groupNames = new String[cnt];

					offset = stOffs;
					for (int i = 0; i < cnt; ++i) {
						group.groupSlots[i] = data[offset++];
						group.groupKinds[i] = data[offset++];

						short qlst = PkgTools.readShort(data, offset);
						offset += 2;
						group.groupNames[i] = PkgTools.readString(data, offset, qlst);
						offset += qlst;
					}
					break;
				}
				ok = true;
				break;
			case 0xaa:
				ok = true;
				break;
			default:
				ok = false;
				break;
			}
		} catch (Exception e) {

		}
		return ok;
	}

	/**
	 * Fills the 46-byte header shared by peer messages and returns 46, the offset of the payload.
	 * Its fields are sender uin, sender version, two flag bytes, receiver uin, session id, a
	 * 16-byte session key copied into the message's existing array, content type, sequence, send
	 * time, face and font flags. subCmd comes from bytes 32 and 33, the same bytes as contentType
	 * and the ones parseImMsg tests to choose the message class.
	 */
	public int parseCCHead(CCMsg msg, byte[] data) {
		CCHead current = (CCHead) msg;

		int offset = 0;
		current.subCmd = PkgTools.readShort(data, 32);

		current.fromUin = PkgTools.readUInt(data, offset);
		offset += 4;
		current.senderVersion = PkgTools.readShort(data, offset);
		offset += 2;
		current.senderFlag = data[offset++];
		current.receiverFlag = data[offset++];
		current.receiverUin = PkgTools.readUInt(data, offset);
		offset += 4;
		current.sessionId = PkgTools.readUInt(data, offset);
		offset += 4;
		PkgTools.copyBytes(current.sessionKey, 0, data, offset, 0x10);
		offset += 0x10;
		current.contentType = PkgTools.readShort(data, offset);
		offset += 2;
		current.msgSeq = PkgTools.readShort(data, offset);
		offset += 2;
		current.sendTime = PkgTools.readUInt(data, offset);
		offset += 4;
		current.faceId = PkgTools.readShort(data, offset);
		offset += 2;
		current.fontFlags = PkgTools.readUInt(data, offset);
		offset += 4;
		return offset;
	}

	/**
	 * Checks and dispatches one received packet. The head must be at least 15 bytes and its length
	 * field at byte 1 must equal the array length, or null is returned. The body parsed is bodyIn
	 * when the header announces one and bodyIn is non-empty, otherwise headIn itself. A reply code
	 * of 1 turns the body into one error text; otherwise the command picks an echo class,
	 * parseHeader fills its header and a parser its fields.
	 */
	public ImMsg parseImMsg(byte[] headIn, byte[] bodyIn) {
		ImMsg ret_msg = null;
		if (headIn != null) {
			try {
				int totalLen = headIn.length;
				if (totalLen >= 15) {
					short hLen = PkgTools.readShort(headIn, 1);
					if (hLen == totalLen) {
						short cmd = PkgTools.readShort(headIn, 5);
						// Byte 13 is the reply code that parseHeader also reads; value 1 is
						// handled below as a text reply for every command.
						byte loginFlag = headIn[13];
						ret_msg = new ImMsg();
						// This generic message is what commands 0x70 and 0x98 and the text-reply
						// path return; the other cases replace it or give null.
						parseHeader(ret_msg, headIn);
						byte[] pData;
						int pDataLen;
						int pDataOffs;
						// For 0x49 the whole packet goes to parseGetKeyEcho, which reads the
						// header itself, so offset 14 here matters only for the text-reply branch.
						if (cmd != 0x49) {
							if (((hLen - 15) > 0) && (bodyIn != null)
									&& (bodyIn.length > 0)) {
								pDataLen = bodyIn.length;
								pDataOffs = 0;
								pData = bodyIn;
							} else {
								pDataLen = ret_msg.length - 15;
								pDataOffs = 0;
								pData = headIn;
							}
						} else {
							pDataLen = ret_msg.length - 15;
							pDataOffs = 14;
							pData = headIn;
						}

						if (loginFlag == 0x01) {
							// length - 15 bytes are copied from pDataOffs, so a 40-byte packet of
							// command 0x49 yields the 25 bytes from index 14. The same string
							// fills all four text fields, so readers of any of them see it.
							byte[] mbuf = new byte[pDataLen];
							PkgTools.readBytes(pData, pDataOffs, mbuf, pDataLen);
							String message = PkgTools.decodeString(mbuf);
							ret_msg.text = ret_msg.message = ret_msg.errorInfo = ret_msg.errorData = message;
						} else {
							boolean ok = false;
							switch (cmd) {
							case 0x49: {
								GetKeyEchoMsg keyMsg = new GetKeyEchoMsg();
								ok = parseGetKeyEcho(keyMsg, pData);
								// The key is copied into the packer even when the parse failed, so
								// it is replaced by whatever the echo holds at that point.
								this.sessionKey = keyMsg.sessionKey;
								ret_msg = keyMsg;
								break;
							}
							case 0x50:
								ret_msg = new LoginEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseLoginEcho(ret_msg, pData);
								break;
							case 0x51:
								ret_msg = new NoMsgBodyEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = true;
								break;
							case 0x52:
								ret_msg = new HelloEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseHelloEcho(ret_msg, pData);
								break;
							case 0x54:
								ret_msg = new ListEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseListEcho(ret_msg, pData);
								break;
							case 0x55:
								ret_msg = new NoMsgBodyEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = true;
								break;
							case 0x56:
								ret_msg = new ServerMsg();
								parseHeader(ret_msg, headIn);
								ok = parseServerMsg(ret_msg, pData, headIn);
								break;
							case 0x57:
								ret_msg = new NoMsgBodyEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = true;
								break;
							case 0x58:
								ret_msg = new UpdateStatEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseUpdateStatEcho(ret_msg, pData);
								break;
							case 0x5a:
								ret_msg = new GetInfoEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseGetInfoEcho(ret_msg, pData);
								break;
							case 0x5b:
								ret_msg = new FingerEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseFingerEcho(ret_msg, pData);
								break;
							case 0x5d:
								ret_msg = new NoMsgBodyEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = true;
								break;
							case 0x5e:
								ret_msg = new NoMsgBodyEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = true;
								break;
							case 0x63:
								ret_msg = new SmsEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseSmsEcho(ret_msg, pData);
								break;
							case 0x64:
								ret_msg = new GetSigEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseGetSigEcho(ret_msg, pData);
								break;
							case 0x65: {
								// The peer-message class is chosen by the 2-byte type at body
								// offset 32, the field parseCCHead reads as subCmd: 0x0B is text,
								// 0xA9 an online-file message and 0xB5 a file interaction; other
								// types give null.
								short ccType = PkgTools.readShort(pData, 32);
								if (ccType == 0x0B) {
									ret_msg = new CCTxtMsg();
									parseHeader(ret_msg, headIn);
									ok = parseCCTxt(ret_msg, pData);
									break;
								}
								if (ccType == 0xA9) {
									ret_msg = new OLFileCCMsg();
									parseHeader(ret_msg, headIn);
									ok = parseOLFileCC(ret_msg, pData);
									break;
								}
								if (ccType == 0xB5) {
									ret_msg = new OLFileInteractionCCMsg();
									parseHeader(ret_msg, headIn);
									ok = parseOLFileInteractionCC(ret_msg, pData);
									break;
								}
								ok = false;
								break;
							}
							case 0x66:
								ret_msg = new NoMsgBodyEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = true;
								break;
							case 0x69:
								ret_msg = new GetSmpInfoEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseGetSmpInfoEcho(ret_msg, pData);
								break;
							case 0x6a:
								ret_msg = new GetOffInfoEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseGetOffInfoEcho(ret_msg, pData);
								break;
							case 0x6b:
								ret_msg = new GetFriendMemEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseGetFriendMemEcho(ret_msg, pData);
								break;
							case 0x6c:
								ret_msg = new FriendGroupInfoEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseFriendGroupInfoEcho(ret_msg, pData);
								break;
							case 0x6d: {
								GrpEchoMsg grpMsg = new GrpEchoMsg();
								parseHeader(grpMsg, headIn);
								// decodeGroupEcho returns a new subclass with this header copied
								// in, or null, which becomes the failure result.
								ret_msg = decodeGroupEcho(grpMsg, pData);
								ok = ret_msg != null;
								break;
							}
							case 0x6f:
								ret_msg = new FingerMEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseFingerMEcho(ret_msg, pData);
								break;
							case 0x70:
								// 0x70 succeeds with the generic header-only message created
								// above.
								ok = true;
								break;
							case 0x71:
								ret_msg = new QueryStat2EchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseQueryStat2Echo(ret_msg, pData);
								break;
							case 0x72:
								ret_msg = new FriendFlagExEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseFriendFlagEx(ret_msg, pData);
								break;
							case 0x75:
								ret_msg = new NoteRedirectMsg();
								parseHeader(ret_msg, headIn);
								ok = parseNoteRedirect(ret_msg, pData);
								break;
							case 0x77:
								ret_msg = new ValidateCodeEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseValidateCodeEcho(ret_msg, pData);
								break;
							case 0x78:
								ret_msg = new FingerByNickEcho();
								parseHeader(ret_msg, headIn);
								ok = parseFingerByNickEcho(ret_msg, pData);
								break;
							case 0x79:
								ret_msg = new QMailInfoEcho();
								parseHeader(ret_msg, headIn);
								ok = parseQMailInfoEcho(ret_msg, pData);
								break;
							case 0x82:
								ret_msg = new CustomFaceItem();
								parseHeader(ret_msg, headIn);
								ok = parseCustomFace(ret_msg, pData);
								break;
							case 0x83:
								ret_msg = new MQQInfoEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseMQQInfo(ret_msg, pData);
								break;
							case 0x84:
								ret_msg = new MQQIngInfoEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseMQQIngInfo(ret_msg, pData);
								break;
							case 0x85:
								ret_msg = new ImMsg();
								parseHeader(ret_msg, headIn);
								ok = true;
								break;
							case 0x86:
								ret_msg = new TempTalkMsgEcho();
								parseHeader(ret_msg, headIn);
								ok = parseTempTalk(ret_msg, pData);
								break;
							case 0x88:
								ret_msg = new UpdateProfileEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseUpdateProfile(ret_msg, pData);
								break;
							case 0x89:
								ret_msg = new ImMsg();
								parseHeader(ret_msg, headIn);
								ok = true;
								break;
							case 0x8a:
								ret_msg = new FrugalModeMsg();
								parseHeader(ret_msg, headIn);
								ok = parseFrugalMode(ret_msg, pData);
								break;
							case 0x8b:
								ret_msg = new FrugalModeMsg();
								parseHeader(ret_msg, headIn);
								ok = parseFrugalModeFlag(ret_msg, pData);
								break;
							case 0x8c:
								ret_msg = new FrugalModeMsg();
								parseHeader(ret_msg, headIn);
								ok = parseFrugalModeList(ret_msg, pData);
								break;
							case 0x8e:
								ret_msg = new ProfileEchoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseProfile(ret_msg, pData);
								break;
							case 0x90:
								ret_msg = new OfflineFileMsg();
								parseHeader(ret_msg, headIn);
								ok = parseOfflineFile(ret_msg, pData);
								break;
							case 0x91:
								ret_msg = new FriendValidateInfoMsg();
								parseHeader(ret_msg, headIn);
								ok = parseFriendValidateInfo(ret_msg, pData);
								break;
							case 0x92:
								ret_msg = new AddFriendQuestionMsg();
								parseHeader(ret_msg, headIn);
								ok = parseAddFriendQuestion(ret_msg, pData);
								break;
							case 0x93:
								ret_msg = new NewAddFriendMsg();
								parseHeader(ret_msg, headIn);
								ok = parseNewAddFriend(ret_msg, pData);
								break;
							case 0x94:
								ret_msg = new GrpCardImMsg();
								parseHeader(ret_msg, headIn);
								ok = parseGrpCard(ret_msg, pData);
								break;
							case 0x95:
								ret_msg = new AddFriendSysMsg();
								parseHeader(ret_msg, headIn);
								ok = parseAddFriendSys(ret_msg, pData);
								break;
							case 0x98: {
								// video call data, read by the video engine: kept as it came
								byte[] video = new byte[hLen - 15];
								PkgTools.readBytes(headIn, 14, video, video.length);
								// The bytes come from headIn even when a separate body was given;
								// with hLen 40 that is 25 bytes from index 14, stored as the body
								// of the generic message.
								ret_msg.setBody(video, video.length);
								ok = true;
								break;
							}
							case 0x9a:
								ret_msg = new ReverselyDelMsg();
								parseHeader(ret_msg, headIn);
								ok = parseReverselyDel(ret_msg, pData);
								break;
							default:
								ok = false;
								break;
							}

							// A parser that returned false has its half-filled message discarded
							// here.
							if (!ok) {
								ret_msg = null;
							}
						}
					} else {
						ret_msg = null;
					}
				}
			} catch (Exception ex) {
				ret_msg = null;
			}
		}
		return ret_msg;
	}

	/**
	 * Applies the same length checks as parseImMsg and returns the command at bytes 5 and 6, or -1
	 * for a null, too short or mismatched packet.
	 */
	public short readCommand(byte[] rcved) {
		if (rcved == null)
			return -1;

		int nPkgLen = rcved.length;
		if (nPkgLen < 15) {
			return -1;
		}

		int dataLen = PkgTools.readShort(rcved, 1);
		if (dataLen != nPkgLen) {
			return -1;
		}

		int cmdindex = 5;
		short cmdValue = PkgTools.readShort(rcved, cmdindex);
		return cmdValue;
	}

	/**
	 * Until this is called, parseGrpCard compares senders with 0 and MQQIng requests carry 0.
	 */
	public void setSelfUin(long selfUin) {
		this.selfUin = selfUin;
	}

	/**
	 * Reads the header from byte 1: total length, version, command and sequence (2 bytes each),
	 * uin (4) and the reply code at byte 13. Byte 0 is skipped, and bytes from 14 on belong to the
	 * body.
	 */
	public void parseHeader(ImMsg msg, byte[] data) {
		int offset = 1;
		msg.length = PkgTools.readShort(data, offset);
		offset += 2;
		msg.version = PkgTools.readShort(data, offset);
		offset += 2;
		msg.command = PkgTools.readShort(data, offset);
		offset += 2;
		msg.seq = PkgTools.readShort(data, offset);
		offset += 2;
		msg.uin = PkgTools.readUInt(data, offset);
		offset += 4;
		msg.replyCode = data[offset++];
	}

	/**
	 * Sub-type 6 request for command 0x90: three 4-byte ids after the sub-type, 13 bytes in all;
	 * parseOfflineFile's case 6 reads a reply of that sub-type.
	 */
	public byte[] buildOfflineFileRequest(long tUin, long iFromID,
			long iToID, long iSessionID, short seq) {
		byte[] data = new byte[13];
		int i = 0;
		data[i++] = 0x06;
		PkgTools.writeUInt(data, i, iFromID);
		i += 4;
		PkgTools.writeUInt(data, i, iToID);
		i += 4;
		PkgTools.writeUInt(data, i, iSessionID);
		return buildPacket(tUin, seq, (short) 0x0090, 13, data);
	}

	/**
	 * Command 0x51 with no body, so buildPacket emits only the 15-byte header; its reply is parsed
	 * as a NoMsgBodyEchoMsg.
	 */
	public byte[] buildEmptyRequest(long tUin, short seq) {
		return buildPacket(tUin, seq, (short) 0x51, 0, null);
	}

	/**
	 * The one-byte type is the whole body of command 0x64, whose reply parseGetSigEcho reads.
	 */
	public byte[] buildGetSigRequest(long tUin, short seq, byte type) {
		byte[] data = new byte[1];
		int i = 0;
		data[i++] = type;
		return buildPacket(tUin, seq, (short) 0x64, data.length, data);
	}

	/**
	 * Only the first four of the 20 body bytes are set; the other 16 stay zero, as Java zeroes new
	 * arrays.
	 */
	public byte[] buildFingerMRequest(long tUin, short seq, byte cob,
			byte cntry, byte prov, byte mark) {
		byte[] data = new byte[20];
		int i = 0;
		data[i++] = cob;
		data[i++] = cntry;
		data[i++] = prov;
		data[i++] = mark;
		return buildPacket(tUin, seq, (short) 0x6f, data.length, data);
	}

	public byte[] buildQueryStat2Request(long tUin, short seq,
			byte type, long qq) {
		byte[] data = new byte[5];
		int i = 0;
		data[i++] = type;
		PkgTools.writeUInt(data, i, qq);
		return buildPacket(tUin, seq, (short) 0x71, data.length, data);
	}

	/**
	 * Body is a, a 4-byte b and c, 6 bytes in all; replies to command 0x6c are parsed by
	 * parseFriendGroupInfoEcho.
	 */
	public byte[] buildFriendGroupRequest(long tUin, short seq,
			byte a, long b, byte c) {
		byte[] data = new byte[6];
		int i = 0;
		data[i++] = a;
		PkgTools.writeUInt(data, i, b);
		i += 4;
		data[i++] = c;
		return buildPacket(tUin, seq, (short) 0x6c, data.length, data);
	}

	/**
	 * Returns null when d is null. The encoded text length is written as a single byte before the
	 * text.
	 */
	public byte[] buildFriendGroupTextRequest(long tUin, short seq,
			byte a, long b, byte c, String d) {
		byte[] data = null;
		if (d != null) {
			byte[] nick = PkgTools.encodeString(d);
			short wlen = (short) nick.length;
			byte[] vars = new byte[1 + 4 + 1 + 1 + wlen];
			int i = 0;
			vars[i++] = a;
			PkgTools.writeUInt(vars, i, b);
			i += 4;
			vars[i++] = c;
			vars[i++] = (byte) wlen;
			PkgTools.writeBytes(vars, i, nick, wlen);
			data = buildPacket(tUin, seq, (short) 0x6c, vars.length, vars);
		}
		return data;
	}

	public byte[] buildFriendGroupDataRequest(long tUin, short seq,
			byte a, long b, byte c, byte[] vars) {
		byte[] data = new byte[6 + vars.length];
		int i = 0;
		data[i++] = a;
		PkgTools.writeUInt(data, i, b);
		i += 4;
		data[i++] = c;
		PkgTools.writeBytes(data, i, vars, vars.length);
		return buildPacket(tUin, seq, (short) 0x6c, data.length, data);
	}

	/**
	 * Command 0x6b body: 1, c, a 4-byte index, 0, a 2-byte name length and the name. The array is
	 * 21 bytes plus the name, so after the 9 header bytes and the name, 12 zero bytes remain at
	 * the end.
	 */
	public byte[] buildFriendMemRequest(long tUin, short seq,
			byte c, long index, String d) {
		short wlen = 0;
		byte[] nick = null;
		if (d != null) {
			nick = PkgTools.encodeString(d);
			wlen = (short) nick.length;
		}
		byte vars[] = new byte[21 + wlen];
		int i = 0;
		vars[i++] = (byte) 0x1;
		vars[i++] = c;
		PkgTools.writeUInt(vars, i, index);
		i += 4;
		vars[i++] = (byte) 0x00;
		PkgTools.writeShort(vars, i, wlen);
		i += 2;
		if (d != null) {
			PkgTools.writeBytes(vars, i, nick, wlen);
		}

		return buildPacket(tUin, seq, (short) 0x6b, vars.length, vars);
	}

	public byte[] buildFriendGroupShortRequest(long tUin, short seq,
			byte a, long b, short c, byte[] d) {
		byte[] data = new byte[1 + 4 + 2 + d.length];
		int i = 0;
		data[i++] = a;
		PkgTools.writeUInt(data, i, b);
		i += 4;
		PkgTools.writeShort(data, i, c);
		i += 2;
		PkgTools.writeBytes(data, i, d, d.length);
		return buildPacket(tUin, seq, (short) 0x6c, data.length, data);
	}

	/**
	 * c is optional; a null c gives a 5-byte body holding only a and b.
	 */
	public byte[] buildAddFriendRequest(long tUin, short seq,
			byte a, long b, byte[] c) {
		int extra_data_len = 0;
		if (c != null) {
			extra_data_len = c.length;
		}
		byte[] data = new byte[5 + extra_data_len];
		int i = 0;
		data[i++] = a;
		PkgTools.writeUInt(data, i, b);
		i += 4;
		if (c != null) {
			PkgTools.writeBytes(data, i, c, c.length);
		}
		return buildPacket(tUin, seq, (short) 0x93, data.length, data);
	}

	/**
	 * Body is the type, a 2-byte length and the encoded text, 3 + n bytes, sent as command 0x77,
	 * the command whose reply parseValidateCodeEcho reads.
	 */
	public byte[] buildFingerByNickRequest2(long tUin, short seq,
			byte type, String d) {
		byte[] data = null;
		byte[] nick = PkgTools.encodeString(d);
		int wlen = nick.length;
		data = new byte[1 + 2 + wlen];
		int i = 0;
		data[i++] = (byte) type;
		PkgTools.writeShort(data, i, (short) wlen);
		i += 2;
		PkgTools.writeBytes(data, i, nick, wlen);
		return buildPacket(tUin, seq, (short) 0x77, data.length, data);
	}

	/**
	 * Type 1 sends the 2-byte value b, type 2 the 4-byte uin c. Any other type leaves data null
	 * and length 0, so buildPacket sends a header-only packet. parseFriendFlagEx reads replies of
	 * the same two types.
	 */
	public byte[] buildFriendFlagRequest(long tUin, short seq,
			byte a, short b, long c) {
		byte[] data = null;
		int len = 0;
		int i = 0;
		if (a == 1) {
			data = new byte[3];
			data[i++] = a;
			PkgTools.writeShort(data, i, b);
			len = 3;
		}
		if (a == 2) {
			data = new byte[5];
			data[i++] = a;
			PkgTools.writeUInt(data, i, c);
			len = 5;
		}
		return buildPacket(tUin, seq, (short) 0x72, len, data);
	}

	/**
	 * Body is subtype, the account set by setSelfUin, a 2-byte count and 4-byte uins: 7 + 4n
	 * bytes, so 15 for two uins. A null or empty list returns null.
	 */
	public byte[] buildMQQIngRequest(long tUin, short seq,
			byte subtype, long[] bindes) {
		byte[] data = null;
		if (bindes == null || bindes.length <= 0)
			return null;
		short len = (short) bindes.length;
		int datalen = 4 * len + 7;
		data = new byte[datalen];
		int ioff = 0;
		data[ioff++] = subtype;
		PkgTools.writeUInt(data, ioff, selfUin);
		ioff += 4;
		PkgTools.writeShort(data, ioff, len);
		ioff += 2;
		for (int i = 0; i < len; i++) {
			PkgTools.writeUInt(data, ioff, bindes[i]);
			ioff += 4;
		}
		return this.buildPacket(tUin, seq, (short) 0x84, datalen, data);
	}

	/**
	 * Command 0x5e carries enSeq as its 4-byte body; its reply is parsed as a NoMsgBodyEchoMsg.
	 */
	public byte[] buildAckRequest(long tUin, short seq, long enSeq) {
		byte[] data = new byte[4];
		int i = 0;
		PkgTools.writeUInt(data, i, enSeq);
		return buildPacket(tUin, seq, (short) 0x5e, data.length, data);
	}

	/**
	 * Two 4-byte versions for command 0x54, whose reply parseListEcho reads.
	 */
	public byte[] buildListRequest(long tUin, short seq,
			long localVer, long superVer) {
		byte[] buf = new byte[8];
		int idx = 0;
		PkgTools.writeUInt(buf, idx, localVer);
		idx += 4;
		PkgTools.writeUInt(buf, idx, superVer);
		return buildPacket(tUin, seq, (short) 0x0054, buf.length, buf);
	}

	/**
	 * Body is a zero byte, a, a length-prefixed b, a length-prefixed c and d, 13 bytes plus both
	 * strings. A null string is sent as a zero length with no bytes. Replies to 0x78 go to
	 * parseFingerByNickEcho.
	 */
	public byte[] buildFingerByNickRequest(long tUin, short seq,
			long a, String b, String c, long d) {
		short wlen = 0;
		short slen = 0;
		if (b != null) {
			wlen = (short) PkgTools.encodeString(b).length;
		}
		if (c != null) {
			slen = (short) PkgTools.encodeString(c).length;
		}
		byte[] data = new byte[1 + 4 + 2 + wlen + 2 + slen + 4];
		data[0] = 0;
		int i = 0;
		i++;
		PkgTools.writeUInt(data, i, a);
		i += 4;
		PkgTools.writeShort(data, i, wlen);
		i += 2;
		if (wlen > 0) {
			PkgTools.writeBytes(data, i, PkgTools.encodeString(b), wlen);
			i += wlen;
		}
		PkgTools.writeShort(data, i, slen);
		i += 2;
		if (slen > 0) {
			PkgTools.writeBytes(data, i, PkgTools.encodeString(c), slen);
			i += slen;
		}
		PkgTools.writeUInt(data, i, d);
		return buildPacket(tUin, seq, (short) 0x78, data.length, data);
	}

	/**
	 * With stPos 0 or less, the body is just uin and stPos (6 bytes). A positive stPos adds a
	 * 2-byte length and the memo, dLen + 8 bytes, and a null memo is then sent as length 0.
	 */
	public byte[] buildFriendMemoRequestStr(long tUin, short seq,
			long uqq, short stPos, String updMemo) {
		short dLen = 0;

		if (updMemo != null) {
			dLen = (short) PkgTools.encodeString(updMemo).length;
		}

		short bodyLen = 6;
		if (stPos > 0)
			bodyLen = (short) (dLen + 8);

		byte[] data = new byte[bodyLen];
		int idx = 0;
		PkgTools.writeUInt(data, idx, uqq);
		idx += 4;
		PkgTools.writeShort(data, idx, stPos);
		idx += 2;
		if (stPos > 0) {
			PkgTools.writeShort(data, idx, dLen);
			idx += 2;
			if (updMemo != null) {
				PkgTools.writeBytes(data, idx, PkgTools.encodeString(updMemo), dLen);
			}
		}
		return buildPacket(tUin, seq, (short) 0x5d, (int) bodyLen, data);
	}

	/**
	 * Body is the uin, the 2-byte buflen and buflen bytes of pairs, buflen + 6 bytes, sent as
	 * command 0x65.
	 */
	public byte[] buildPairsRequest(long tUin, short seq,
			long rqq, short buflen, byte[] pairs) {
		byte[] data = new byte[buflen + 6];
		int i = 0;
		PkgTools.writeUInt(data, i, rqq);
		i += 4;
		PkgTools.writeShort(data, i, buflen);
		i += 2;
		PkgTools.writeBytes(data, i, pairs, buflen);
		return buildPacket(tUin, seq, (short) 0x65, data.length, data);
	}

	/**
	 * buflen fills the first 4 bytes, followed by pairs with a 2-byte length; replies to command
	 * 0x55 are parsed as NoMsgBodyEchoMsg.
	 */
	public byte[] buildProfileUploadRequest(long tUin, short seq,
			long buflen, byte[] pairs) {
		byte[] data = null;
		int wl = pairs.length;
		data = new byte[4 + 2 + wl];
		int i = 0;
		PkgTools.writeUInt(data, i, buflen);
		i += 4;
		PkgTools.writeShort(data, i, (short) wl);
		i += 2;
		PkgTools.writeBytes(data, i, pairs, wl);
		return buildPacket(tUin, seq, (short) 0x55, data.length, data);
	}

	/**
	 * Sub-type 1 of command 0x90: target uin, key, MD5, file type, size, name, session info,
	 * signature and note. len adds each field with its prefix: sub-type, uin and key length make 7
	 * fixed bytes, then 2 for the MD5 length, 2 type, 4 size, 2 name length, 1 session length, 1
	 * signature length and 2 note length. A 16-byte key, 16-byte MD5, 10-byte name, 8-byte
	 * session, 4-byte signature and empty note give 75 bytes.
	 */
	public byte[] buildOfflineFileUploadRequest(long tUin, short seq,
			long toUin, byte[] fileKey, byte[] fileMd5, short fileType,
			long fileSize, String fileName, byte[] sessionInfo,
			byte[] signature, String note) {
		byte[] nameBytes = PkgTools.encodeString(fileName);
		byte[] noteBytes = PkgTools.encodeString(note);
		int len = fileKey.length + 7 + 2 + fileMd5.length + 2 + 4 + 2
				+ nameBytes.length + 1 + sessionInfo.length + 1
				+ signature.length + 2 + noteBytes.length;
		byte[] data = new byte[len];
		int i = 0;
		data[i++] = 1;
		PkgTools.writeUInt(data, i, toUin);
		i += 4;
		PkgTools.writeShort(data, i, (short) fileKey.length);
		i += 2;
		PkgTools.writeBytes(data, i, fileKey, fileKey.length);
		i += (short) fileKey.length;
		PkgTools.writeShort(data, i, (short) fileMd5.length);
		i += 2;
		PkgTools.writeBytes(data, i, fileMd5, fileMd5.length);
		i += (short) fileMd5.length;
		PkgTools.writeShort(data, i, fileType);
		i += 2;
		PkgTools.writeUInt(data, i, fileSize);
		i += 4;
		PkgTools.writeShort(data, i, (short) nameBytes.length);
		i += 2;
		PkgTools.writeBytes(data, i, nameBytes, nameBytes.length);
		i += (short) nameBytes.length;
		// Session info and signature lengths are single bytes; the upload grant that answers this
		// is read by parseOfflineFile case 1.
		data[i++] = (byte) sessionInfo.length;
		PkgTools.writeBytes(data, i, sessionInfo, sessionInfo.length);
		i += sessionInfo.length;
		data[i++] = (byte) signature.length;
		PkgTools.writeBytes(data, i, signature, signature.length);
		i += signature.length;
		PkgTools.writeShort(data, i, (short) noteBytes.length);
		i += 2;
		PkgTools.writeBytes(data, i, noteBytes, noteBytes.length);
		return buildPacket(tUin, seq, (short) 0x90, len, data);
	}

	/**
	 * Group sub-command 0x0c: group uin and 4-byte uins, 5 + 4n bytes, so 13 for two uins; a reply
	 * with sub-command 12 is parsed by parseGrpGetMemInfo. A null or empty list returns null.
	 */
	public byte[] buildGroupMemberIdsRequest(long tUin, short seq,
			long group, long[] groups) {
		byte[] dat = null;
		if ((groups != null) && (groups.length > 0)) {
			int fin = groups.length * 4 + 5;
			dat = new byte[fin];

			int i = 0;
			dat[i++] = (byte) 0x0c;
			PkgTools.writeUInt(dat, i, group);
			i += 4;
			for (int j = 0; j < groups.length; j++) {
				PkgTools.writeUInt(dat, i, groups[j]);
				i += 4;
			}
			dat = this.buildGroupPacket(tUin, seq, fin, dat);
		}
		return dat;

	}

	/**
	 * Sub-commands 1 and 0x1f send sub-command, group id and uin (6 bytes); any other sub-command
	 * is sent alone as one byte.
	 */
	public byte[] buildFriendGroupInfoRequest(long tUin, short seq,
			stGetFriendGroupInfoC2S fgroup) {
		byte[] dat = null;
		int len = 0;
		if (fgroup.subCmd == 1) {
			dat = new byte[6];
			int i = 0;
			dat[i++] = fgroup.subCmd;
			dat[i++] = fgroup.groupId;
			PkgTools.writeUInt(dat, i, fgroup.uin);
			len = 6;
		} else if (fgroup.subCmd == 0x1f) {
			dat = new byte[6];
			int i = 0;
			dat[i++] = fgroup.subCmd;
			dat[i++] = fgroup.groupId;
			PkgTools.writeUInt(dat, i, fgroup.uin);
			len = 6;
		} else {
			dat = new byte[1];
			dat[0] = fgroup.subCmd;
			len = 1;
		}

		dat = this.buildPacket(tUin, seq, (short) 0x6c, len, dat);

		return dat;
	}

	/**
	 * Sub-type 0 sends startIndex, sub-type 3 one uin, and sub-type 1 a batch of remark entries;
	 * other sub-types return null. All use command 0x6b, whose replies parseGetFriendMemEcho
	 * reads.
	 */
	public byte[] buildFriendMemoRequest(long tUin, short seq,
			stGetFriendMemoC2S memo) {
		byte[] dat = null;
		if (memo.subType == 0) {
			dat = new byte[2];
			int i = 0;
			dat[i++] = memo.subType;
			dat[i++] = memo.startIndex;
			dat = this.buildPacket(tUin, seq, (short) 0x6b, 2, dat);
		} else if (memo.subType == 3) {
			dat = new byte[5];
			int i = 0;
			dat[i++] = memo.subType;
			PkgTools.writeUInt(dat, i, memo.uin);
			dat = this.buildPacket(tUin, seq, (short) 0x6b, 5, dat);
		} else if (memo.subType == 1) {
			// The length pass must match writeMemoField byte for byte: 2 header bytes, then per
			// entry 5 fixed bytes and six 2-byte lengths plus each present string. One entry with
			// only a 4-byte name gives 2 + 5 + 12 + 4 = 23. memo.uins must be non-null and
			// memo.flags at least as long.
			int count = memo.uins.length;
			int len = 2;
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					len += 5;
					len += 2;
					if ((memo.memoName != null) && (memo.memoName[i] != null))
						len += PkgTools.encodeString(memo.memoName[i]).length;
					len += 2;
					if ((memo.mobile != null) && (memo.mobile[i] != null))
						len += PkgTools.encodeString(memo.mobile[i]).length;
					len += 2;
					if ((memo.phone != null) && (memo.phone[i] != null))
						len += PkgTools.encodeString(memo.phone[i]).length;
					len += 2;
					if ((memo.address != null) && (memo.address[i] != null))
						len += PkgTools.encodeString(memo.address[i]).length;
					len += 2;
					if ((memo.email != null) && (memo.email[i] != null))
						len += PkgTools.encodeString(memo.email[i]).length;
					len += 2;
					if ((memo.zipCode != null) && (memo.zipCode[i] != null)) {
						len += PkgTools.encodeString(memo.zipCode[i]).length;
					}
				}
			}
			dat = new byte[len];
			int i = 0;
			dat[i++] = memo.subType;
			dat[i++] = memo.updateFlag;
			if (count > 0) {
				for (int j = 0; j < count; j++) {
					PkgTools.writeUInt(dat, i, memo.uins[j]);
					i += 4;
					dat[(i++)] = memo.flags[j];
					i = writeMemoField(dat, i, memo.memoName, j);
					i = writeMemoField(dat, i, memo.mobile, j);
					i = writeMemoField(dat, i, memo.phone, j);
					i = writeMemoField(dat, i, memo.address, j);
					i = writeMemoField(dat, i, memo.email, j);
					i = writeMemoField(dat, i, memo.zipCode, j);
				}
			}
			dat = this.buildPacket(tUin, seq, (short) 0x6b, len, dat);
		} else {
			dat = null;
		}
		return dat;
	}

	// writes a length-prefixed memo string, or a zero length when missing
	private int writeMemoField(byte[] dat, int i, String[] values, int j) {
		// Returns the offset just past the field, so the six calls per entry chain one after
		// another.
		if ((values != null) && (values[j] != null)) {
			int llen = PkgTools.encodeString(values[j]).length;
			PkgTools.writeShort(dat, i, (short) llen);
			i += 2;
			PkgTools.writeBytes(dat, i, PkgTools.encodeString(values[j]), llen);
			i += llen;
		} else {
			PkgTools.writeShort(dat, i, (short) 0);
			i += 2;
		}
		return i;
	}

	/**
	 * Sub-type 3 sends count pairs of uin and time, 3 + 8n bytes; sub-type 1 sends 1, 0, a 2-byte
	 * length and the text. Other sub-types return null. parseGetOffInfoEcho reads the replies.
	 */
	public byte[] buildOffInfoRequest(long tUin, short seq,
			stGetOffInfoC2S getOff) {
		byte[] dat = null;
		if (getOff.subType == 3) {
			int len = getOff.count * 8 + 3;
			dat = new byte[len];
			int i = 0;
			dat[i++] = getOff.subType;
			PkgTools.writeShort(dat, i, getOff.count);
			i += 2;
			for (int j = 0; j < getOff.count; j++) {
				PkgTools.writeUInt(dat, i, getOff.uins[j]);
				i += 4;
				PkgTools.writeUInt(dat, i, getOff.times[j]);
				i += 4;
			}
			dat = this.buildPacket(tUin, seq, (short) 0x6a, len, dat);
		} else if (getOff.subType == 1) {
			byte[] qq = null;
			// When text is set, its encoded length is written back into getOff.textLen. With no
			// text, the caller's textLen sets the length and those text bytes stay zero.
			if (getOff.text != null) {
				qq = PkgTools.encodeString(getOff.text);
				getOff.textLen = (short) qq.length;
			}
			int len = getOff.textLen + 4;
			dat = new byte[len];
			int i = 0;
			dat[i++] = 1;
			dat[i++] = 0;
			PkgTools.writeShort(dat, i, getOff.textLen);
			i += 2;
			if (getOff.text != null) {
				PkgTools.writeBytes(dat, i, qq, getOff.textLen);
			}
			dat = this.buildPacket(tUin, seq, (short) 0x6a, len, dat);
		} else {
			return null;
		}

		return dat;
	}

	/**
	 * Builds the key request without buildPacket, so its body is sent unencrypted: ip bytes, two
	 * bytes of 1, a 2-byte sub-address length and the sub-address, all in the platform default
	 * charset. The inner length is ip + subip + 4, so a 7-byte ip and a 3-byte subip give 14 and a
	 * header length of 29. A null or empty ip returns null; otherwise subip must be non-null.
	 */
	public byte[] buildGetKeyRequest(long tuid, short seq,
			String ip, String subip) {
		byte[] out = null;
		if ((ip != null) && (ip.length() > 0)) {
			int nInnerLen = ip.getBytes().length + 1 + 3
					+ subip.getBytes().length;
			byte[] inner = new byte[nInnerLen];
			int idx = 0;

			PkgTools.writeBytes(inner, idx, ip.getBytes(), ip.getBytes().length);
			idx += ip.getBytes().length;
			inner[idx++] = 1;
			inner[idx++] = 1;
			byte[] nIp = subip.getBytes();
			int ipLen = nIp.length;

			PkgTools.writeShort(inner, idx, (short) ipLen);
			idx += 2;
			PkgTools.writeBytes(inner, idx, nIp, ipLen);
			ImMsg mMsg = new ImMsg();
			mMsg.setHeader(
					(short) (nInnerLen + 15),
					(short) 1544, (short) 0x49, seq,
					tuid, (byte) 0x00);
			mMsg.setBody(inner, nInnerLen);
			out = mMsg.toBytes();
		}
		return out;
	}

	/**
	 * Command 0x57 with a 2-byte sub-command; its reply is parsed as a NoMsgBodyEchoMsg.
	 */
	public byte[] buildShortRequest(long tUin, short seq, short subcmd) {
		byte[] buf = new byte[2];
		int idx = 0;

		PkgTools.writeShort(buf, idx, subcmd);

		return buildPacket(tUin, seq, (short) 0x0057, 2, buf);
	}

	/**
	 * Encrypts the body and prepends the header. len only decides whether a body is sent; the
	 * encrypted length, not len, sets the packet length. The header carries total length (body +
	 * 15), version 1544, cmd, seq, tUin and reply code 0.
	 */
	public byte[] buildPacket(long tUin, short seq, short cmd,
			int len, byte[] dat) {
		ImMsg mMsg = new ImMsg();
		Cryptor cry = new Cryptor();

		int totalLen = 0;

		if ((len > 0) && (null != dat) && (dat.length > 0)) {
			byte[] byDat;
			// Command 0x8c, and any command built before a session key exists, is sealed with the
			// fixed default key; all others use the key from the get-key echo.
			if ((cmd != 0x008c) && (sessionKey != null)) {
				byDat = cry.encrypt(dat, sessionKey);
			} else {
				byDat = cry.encrypt(dat, "DEFAULT_KEY_HERE".getBytes());
			}
			mMsg.setBody(byDat, byDat.length);
			totalLen = byDat.length;
		} else {
			mMsg.setBody(null, 0);
			totalLen = 0;
		}

		totalLen = totalLen + 15;

		mMsg.setHeader((short) totalLen, (short) 1544, cmd, seq, tUin,
				(byte) 0);
		return mMsg.toBytes();
	}

	/**
	 * Command 0x5a: a 2-byte index and the 4-byte uin; parseGetInfoEcho reads the reply.
	 */
	public byte[] buildGetUserInfoRequest(long tUin, short seq,
			short nTwlqIndex, long nUin) {
		byte[] buf = new byte[6];
		int idx = 0;

		PkgTools.writeShort(buf, idx, nTwlqIndex);
		idx += 2;

		PkgTools.writeUInt(buf, idx, nUin);

		return buildPacket(tUin, seq, (short) 0x005a, 6, buf);
	}

	/**
	 * Command 0x5b: index, age range and gender as 2-byte values; parseFingerEcho reads the reply.
	 */
	public byte[] buildFingerRequest(long tUin, short seq,
			short index, short ageRange, short gender) {
		byte[] buf = new byte[6];
		int idx = 0;
		PkgTools.writeShort(buf, idx, index);
		idx += 2;
		PkgTools.writeShort(buf, idx, ageRange);
		idx += 2;
		PkgTools.writeShort(buf, idx, gender);
		return buildPacket(tUin, seq, (short) 0x5b, 6, buf);
	}

	/**
	 * Body: login index, login kind, status and exCnt (2 bytes each), the first 16 bytes of
	 * token11, and the MD5 of token66 after a 1-byte length. Then comes a counted list of blocks:
	 * groups (type 1) when exGrps matches exCom, the fixed type-7 block, fParam (type 9) and the
	 * device string from QQ.getDeviceInfo (type 4). The sizing pass and the writing pass test the
	 * same conditions, so the counted length matches the bytes written.
	 */
	public byte[] buildLoginRequest(long tUin, short seq,
			short nTwlqIndex, short nLogin, short nStatus,
			byte[] token11, String token66, short exCnt,
			short exCom, long[] exGrps, byte[] fParam) {
		byte[] token66bin = MD5.digestString(token66);
		int md5Len = token66bin.length;
		byte[] tslu = null;
		// The device string is encoded as ISO-8859-1; if that throws, tslu stays null and its
		// block is left out of both the count and the length.
		try {
			tslu = QQ.getDeviceInfo().getBytes(
					"ISO8859_1");
		} catch (Exception e) {
		}
		byte[] reserved = null;

		int ioff = 0;
		// The fixed part is 8 bytes of shorts, 16 of token, 1 length byte, the digest and 1 for
		// the block count, so 42 with a 16-byte digest. Adding the 4-byte type-7 block and a
		// 10-byte device string (3 + 10) gives 59.
		int idatLen = 25 + (md5Len) + 1;
		byte bufcnt = 0;

		// The group block is sent only when exCom is positive and exGrps has exactly exCom
		// entries; otherwise exGrps is ignored.
		if ((exCom > 0) && (exGrps != null) && (exGrps.length == exCom))
			idatLen = idatLen + 6 + exCom * 4;
		idatLen = idatLen + 4;
		if (fParam != null)
			idatLen = idatLen + 3 + fParam.length;
		if (reserved != null)
			idatLen = idatLen + 3 + reserved.length;
		if (tslu != null)
			idatLen = idatLen + 3 + tslu.length;
		byte[] dat = new byte[idatLen];

		PkgTools.writeShort(dat, ioff, nTwlqIndex);
		ioff += 2;
		PkgTools.writeShort(dat, ioff, nLogin);
		ioff += 2;
		PkgTools.writeShort(dat, ioff, nStatus);
		ioff += 2;
		PkgTools.writeShort(dat, ioff, exCnt);
		ioff += 2;

		PkgTools.writeBytes(dat, ioff, token11, 0x10);
		ioff += 0x10;
		dat[ioff++] = (byte) token66bin.length;
		PkgTools.writeBytes(dat, ioff, token66bin, md5Len);
		ioff += md5Len;

		if ((exCom > 0) && (exGrps != null) && (exGrps.length == exCom))
			++bufcnt;
		++bufcnt;
		if (fParam != null)
			++bufcnt;
		if (reserved != null)
			++bufcnt;
		if (tslu != null)
			++bufcnt;

		byte[][] bufdata = new byte[bufcnt][];
		int bi = 0;
		if ((exCom > 0) && (exGrps != null) && (exGrps.length == exCom)) {
			// Group block: type 1, a 2-byte length of 3 + 4n, then 1, the 2-byte count and the
			// uins, 6 + 4n bytes in all.
			bufdata[bi] = new byte[1 + 2 + 1 + 2 + exCom * 4];
			int boff = 0;
			bufdata[bi][boff++] = 1;
			PkgTools.writeShort(bufdata[bi], boff, (short) (1 + 2 + exCom * 4));
			boff += 2;
			bufdata[bi][boff++] = 1;
			PkgTools.writeShort(bufdata[bi], boff, exCom);
			boff += 2;
			for (int i = 0; i < exCom; ++i) {
				PkgTools.writeUInt(bufdata[bi], boff, exGrps[i]);
				boff += 4;
			}
			++bi;
		}
		if (reserved != null) {
			bufdata[bi] = new byte[3 + reserved.length];
			int boff = 0;
			bufdata[bi][boff++] = 2;
			PkgTools.writeShort(bufdata[bi], boff, (short) reserved.length);
			boff += 2;
			PkgTools.writeBytes(bufdata[bi], boff, reserved, reserved.length);
			++bi;
		}
		// The type-7 block with length 1 and value 10 is written in every login request.
		bufdata[bi] = new byte[2 + 1 + 1];
		int boff = 0;
		bufdata[bi][boff++] = 7;
		PkgTools.writeShort(bufdata[bi], boff, (short) 1);
		boff += 2;
		bufdata[bi][boff++] = 10;
		++bi;
		if (fParam != null) {
			bufdata[bi] = new byte[3 + fParam.length];
			boff = 0;
			bufdata[bi][boff++] = 9;
			PkgTools.writeShort(bufdata[bi], boff, (short) fParam.length);
			boff += 2;
			PkgTools.writeBytes(bufdata[bi], boff, fParam, fParam.length);
			++bi;
		}
		if (tslu != null) {
			bufdata[bi] = new byte[3 + tslu.length];
			boff = 0;
			bufdata[bi][boff++] = 4;
			PkgTools.writeShort(bufdata[bi], boff, (short) tslu.length);
			boff += 2;
			PkgTools.writeBytes(bufdata[bi], boff, tslu, tslu.length);
			++bi;
		}

		dat[ioff++] = bufcnt;
		for (int i = 0; i < bufcnt; ++i) {
			PkgTools.writeBytes(dat, ioff, bufdata[i], bufdata[i].length);
			ioff += bufdata[i].length;
		}

		return this.buildPacket(tUin, seq, (short) 0x0050, idatLen, dat);
	}

	/**
	 * Command 0x70 body: startIdx as a count, then subtype and uin for each entry, 2 + 5n bytes.
	 * The body is sized from startIdx alone, so with null or empty arrays the entries stay zero;
	 * otherwise both arrays need at least startIdx entries.
	 */
	public byte[] buildStatusRequest(long tUin, short seq,
			short startIdx, byte[] subtypes, long[] uins) {
		byte[] data = new byte[startIdx * 5 + 2];
		int ioff = 0;
		PkgTools.writeShort(data, ioff, startIdx);
		ioff += 2;
		if ((startIdx > 0) && (subtypes != null) && (uins != null)
				&& (subtypes.length > 0) && (uins.length > 0)) {
			for (int i = 0; i < startIdx; i++) {
				data[ioff++] = subtypes[i];
				PkgTools.writeUInt(data, ioff, uins[i]);
				ioff += 4;
			}
		}
		return this.buildPacket(tUin, seq, (short) 0x0070, data.length, data);
	}

	/**
	 * Sends bFollow as byte pairs after a 1-byte pair count, and an odd final byte is dropped, so
	 * 5 input bytes give 2 pairs and a 5-byte body. Null or empty input returns null.
	 */
	public byte[] buildExtRequest(long tUin, short seq, byte bFollow[]) {
		if (bFollow != null && bFollow.length > 0) {
			byte exts = (byte) (bFollow.length / 2);
			byte[] data = new byte[1 + exts * 2];
			int ioff = 0;
			data[ioff++] = exts;
			for (int i = 0; i < exts * 2; i += 2) {
				data[ioff++] = bFollow[i];
				data[ioff++] = bFollow[i + 1];
			}
			return this.buildPacket(tUin, seq, (short) 0x89, data.length, data);
		} else
			return null;

	}

	/**
	 * Builds the custom-face request for command 0x8c, so buildPacket seals it with the default
	 * key. After the prefix and a block count come optional blocks: gmark (type 1), the MD5 of
	 * buffer66 (type 2), version (type 3, when non-negative), a uin list (type 4) and fParam pairs
	 * (type 5, even length only). The fixed type-6 block comes last in every request. Counting and
	 * writing test the same conditions, so bufferCnt matches the blocks.
	 */
	public byte[] buildCustomFaceRequest(long tUin, short seq,
			byte[] prefix, byte[] gmark, String buffer66, short version,
			long[] qmarks, byte[] fParam) {
		byte bufferCnt = 0;
		int offset = 5;
		if ((gmark != null) && (gmark.length > 0)) {
			++bufferCnt;
			offset += 3 + gmark.length;
		}

		byte[] buffers1 = null;

		if ((buffer66 != null) && (buffer66.length() > 0)) {
			buffers1 = MD5.digestString(buffer66);
			++bufferCnt;
			offset += 3 + buffers1.length;
		}
		if (version >= 0) {
			++bufferCnt;
			offset += 5;
		}
		if ((qmarks != null) && (qmarks.length > 0)) {
			++bufferCnt;
			offset += 6 + qmarks.length * 4;
		}
		if ((fParam != null) && (fParam.length > 0) && (0 == fParam.length % 2)) {
			++bufferCnt;
			offset += fParam.length + 4;
		}
		++bufferCnt;
		// totalLen starts at 5 and adds 5 for the type-6 block; the bytes written are
		// prefix.length + 1 plus all blocks, so the array is filled exactly when prefix is 4
		// bytes. A 4-byte prefix, a 2-byte gmark and a version give 5 + 5 + 5 + 5 = 20.
		int totalLen = offset + 5;

		byte[][] buffers = new byte[bufferCnt][];
		int idx = 0;

		if ((gmark != null) && (gmark.length > 0)) {
			buffers[idx] = new byte[3 + gmark.length];
			buffers[idx][0] = (byte) 1;
			PkgTools.writeShort(buffers[idx], 1, (short) gmark.length);
			PkgTools.writeBytes(buffers[idx], 3, gmark, gmark.length);
			idx++;
		}

		if ((buffers1 != null) && (buffers1.length > 0)) {
			buffers[idx] = new byte[3 + buffers1.length];
			buffers[idx][0] = (byte) 2;
			PkgTools.writeShort(buffers[idx], 1, (short) buffers1.length);
			PkgTools.writeBytes(buffers[idx], 3, buffers1, buffers1.length);
			idx++;
		}

		if (version >= 0) {
			buffers[idx] = new byte[5];
			buffers[idx][0] = (byte) 3;
			PkgTools.writeShort(buffers[idx], 1, (short) 2);
			PkgTools.writeShort(buffers[idx], 3, version);
			idx++;
		}

		if ((qmarks != null) && (qmarks.length > 0)) {
			int count = qmarks.length;
			buffers[idx] = new byte[6 + count * 4];
			buffers[idx][0] = 4;
			PkgTools.writeShort(buffers[idx], 1, (short) (3 + count * 4));
			buffers[idx][3] = 1;
			PkgTools.writeShort(buffers[idx], 4, (short) count);
			int boff = 6;
			for (int i = 0; i < count; i++) {
				PkgTools.writeUInt(buffers[idx], boff, qmarks[i]);
				boff += 4;
			}
			idx++;
		}

		if ((fParam != null) && (fParam.length > 0) && (0 == fParam.length % 2)) {
			buffers[idx] = new byte[4 + fParam.length];
			buffers[idx][0] = (byte) 5;
			PkgTools.writeShort(buffers[idx], 1, (short) (1 + fParam.length));
			buffers[idx][3] = (byte) (fParam.length / 2);
			PkgTools.writeBytes(buffers[idx], 4, fParam, fParam.length);
			idx++;
		}
		buffers[idx] = new byte[5];
		buffers[idx][0] = (byte) 6;
		PkgTools.writeShort(buffers[idx], 1, (short) 2);
		PkgTools.writeShort(buffers[idx], 3, (short) 9);

		byte[] rc = new byte[totalLen];

		PkgTools.writeBytes(rc, 0, prefix, prefix.length);
		int pos = prefix.length;
		rc[pos++] = bufferCnt;
		for (int i = 0; i < bufferCnt; i++) {
			int blen = buffers[i].length;
			PkgTools.writeBytes(rc, pos, buffers[i], blen);
			pos += blen;
		}

		return buildPacket(tUin, seq, (short) 0x8c, totalLen, rc);

	}

	/**
	 * Same block scheme as buildCustomFaceRequest under command 0x8c: optional gmark (1), exCnt
	 * (3) when non-negative, a uin list (4) and fParam pairs (5), then the fixed blocks 6 and 7.
	 * Last come the system key (8), the client key (9) and the channel id from QQ.getChannelId
	 * (10), each only when non-empty. idatLen starts at 5, covering a 4-byte prefix plus the count
	 * byte.
	 */
	public byte[] buildExtendedRequest(long tUin, short seq,
			byte[] prefix, byte client_key[], byte System_Key[], byte[] gmark,
			String version, short exCnt, long[] exGrps, byte[] fParam) {
		byte bufcnt = 0;
		int idatLen = 5;
		if ((gmark != null) && (gmark.length > 0)) {
			++bufcnt;
			idatLen += gmark.length + 3;
		}
		if (exCnt >= 0) {
			++bufcnt;
			idatLen += 5;
		}
		if ((exGrps != null) && (exGrps.length > 0)) {
			++bufcnt;
			idatLen += exGrps.length * 4 + 6;
		}
		if ((fParam != null) && (fParam.length > 0) && (fParam.length % 2 == 0)) {
			++bufcnt;
			idatLen += fParam.length + 4;
		}
		++bufcnt;
		idatLen += 5;
		++bufcnt;
		idatLen += 4;
		if ((System_Key != null) && (System_Key.length > 0)) {
			++bufcnt;
			idatLen += System_Key.length + 3;
		}
		if ((client_key != null) && (client_key.length > 0)) {
			++bufcnt;
			idatLen += client_key.length + 3;
		}
		// The channel id bytes are taken once here, so the counting pass and the writing pass use
		// the same array.
		byte[] channel = null;
		if (QQ.getChannelId() != null) {
			channel = QQ.getChannelId().getBytes();
		}
		if ((channel != null) && (channel.length > 0)) {
			++bufcnt;
			idatLen += channel.length + 3;
		}

		byte bufdata[][] = new byte[bufcnt][];
		int bi = 0;
		if ((gmark != null) && (gmark.length > 0)) {
			bufdata[bi] = new byte[3 + gmark.length];
			bufdata[bi][0] = 1;
			PkgTools.writeShort(bufdata[bi], 1, (short) gmark.length);
			PkgTools.writeBytes(bufdata[bi], 3, gmark, gmark.length);
			++bi;
		}
		if (exCnt >= 0) {
			bufdata[bi] = new byte[5];
			bufdata[bi][0] = 3;
			PkgTools.writeShort(bufdata[bi], 1, (short) 2);
			PkgTools.writeShort(bufdata[bi], 3, exCnt);
			++bi;
		}
		if ((exGrps != null) && (exGrps.length > 0)) {
			int count = exGrps.length;
			bufdata[bi] = new byte[count * 4 + 6];
			int boff = 0;
			bufdata[bi][boff++] = 4;
			PkgTools.writeShort(bufdata[bi], boff, (short) (count * 4 + 3));
			boff += 2;
			bufdata[bi][boff++] = 1;
			PkgTools.writeShort(bufdata[bi], boff, (short) count);
			boff += 2;
			for (int i = 0; i < count; ++i) {
				PkgTools.writeUInt(bufdata[bi], boff, exGrps[i]);
				boff += 4;
			}
			++bi;
		}
		if ((fParam != null) && (fParam.length > 0) && (fParam.length % 2 == 0)) {
			bufdata[bi] = new byte[fParam.length + 4];
			bufdata[bi][0] = 5;
			PkgTools.writeShort(bufdata[bi], 1, (short) (fParam.length + 1));
			bufdata[bi][3] = (byte) (fParam.length / 2);
			PkgTools.writeBytes(bufdata[bi], 4, fParam, fParam.length);
			++bi;
		}
		bufdata[bi] = new byte[5];
		bufdata[bi][0] = 6;
		PkgTools.writeShort(bufdata[bi], 1, (short) 2);
		PkgTools.writeShort(bufdata[bi], 3, (short) 9);
		++bi;
		bufdata[bi] = new byte[4];
		bufdata[bi][0] = 7;
		PkgTools.writeShort(bufdata[bi], 1, (short) 1);
		bufdata[bi][3] = 2;
		++bi;
		if ((System_Key != null) && (System_Key.length > 0)) {
			bufdata[bi] = new byte[System_Key.length + 3];
			bufdata[bi][0] = 8;
			PkgTools.writeShort(bufdata[bi], 1, (short) System_Key.length);
			PkgTools.writeBytes(bufdata[bi], 3, System_Key, System_Key.length);
			++bi;
		}
		if ((client_key != null) && (client_key.length > 0)) {
			bufdata[bi] = new byte[client_key.length + 3];
			bufdata[bi][0] = 9;
			PkgTools.writeShort(bufdata[bi], 1, (short) client_key.length);
			PkgTools.writeBytes(bufdata[bi], 3, client_key, client_key.length);
			++bi;
		}
		if ((channel != null) && (channel.length > 0)) {
			bufdata[bi] = new byte[channel.length + 3];
			bufdata[bi][0] = 10;
			PkgTools.writeShort(bufdata[bi], 1, (short) channel.length);
			PkgTools.writeBytes(bufdata[bi], 3, channel, channel.length);
		}

		byte[] dat = new byte[idatLen];
		PkgTools.writeBytes(dat, 0, prefix, prefix.length);
		int ioff = prefix.length;
		dat[ioff++] = bufcnt;
		for (int i = 0; i < bufcnt; ++i) {
			int blen = bufdata[i].length;
			PkgTools.writeBytes(dat, ioff, bufdata[i], blen);
			ioff += blen;
		}

		return this.buildPacket(tUin, seq, (short) 0x8c, idatLen, dat);
	}

	/**
	 * Command 0x8f: a 1-byte count and 5-byte entries of subtype and uin, 1 + 5n bytes; uins must
	 * have at least as many entries as subtypes.
	 */
	public byte[] buildQueryStatusRequest(long tUin, short seq,
			byte[] subtypes, long[] uins) {
		int len = subtypes.length * 5 + 1;
		byte[] data = new byte[len];
		int ioff = 0;
		data[ioff++] = (byte) subtypes.length;
		for (int i = 0; i < subtypes.length; i++) {
			data[ioff++] = subtypes[i];
			PkgTools.writeUInt(data, ioff, uins[i]);
			ioff += 4;
		}
		return this.buildPacket(tUin, seq, (short) 0x8f, len, data);
	}

	/**
	 * Command 0x82 body: the 2-byte value 6, the byte 1, four zero bytes, a 1-byte count and
	 * 6-byte entries of type, uin and flag, 8 + 6n bytes. Null or empty types, uins or flags
	 * return null; types and flags also need at least as many entries as uins.
	 */
	public byte[] buildCustomFaceQueryRequest(long tUin, short seq,
			byte[] types, long[] uins, byte[] flags) {
		byte[] out;
		if (types != null && types.length != 0 && uins != null && uins.length != 0) {
			if (flags != null && flags.length != 0) {
				byte count = (byte) uins.length;
				int len = count * 6 + 8;
				byte[] data = new byte[len];
				int ioff = 0;
				PkgTools.writeShort(data, ioff, (short) 6);
				ioff += 2;
				data[ioff] = 1;
				ioff += 1 + 4;
				data[ioff++] = count;
				for (int i = 0; i < count; i++) {
					data[ioff++] = types[i];
					PkgTools.writeUInt(data, ioff, uins[i]);
					ioff += 4;
					data[ioff++] = flags[i];
				}
				out = this.buildPacket(tUin, seq, (short) 0x82, len, data);
			} else {
				out = null;
			}
		} else {
			out = null;
		}
		return out;
	}

	/**
	 * Sub-type 3 carries a 4-byte timestamp and entries of uin, sequence and a length-prefixed
	 * signature text; other sub-types succeed with only sub-type and result set. The counting pass
	 * starts past the timestamp and uses readLength, so a negative length ends the parse.
	 */
	public boolean parseGetOffInfoEcho(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			GetOffInfoEchoMsg off = (GetOffInfoEchoMsg) msg;
			int offset = 0;
			off.subType = data[offset++];
			off.result = data[offset++];
			if (off.subType == 3) {
				int scan = offset + 4;
				int cnt = 0;
				while (scan < data.length) {
					scan += 4;
					scan += 4;
					scan = scan + 2 + readLength(data, scan);
					cnt++;
				}
				off.timestamp = PkgTools.readUInt(data, offset);
				offset += 4;
				off.uins = new long[cnt];
				off.seqs = new long[cnt];
				off.textLens = new short[cnt];
				off.signatures = new String[cnt];
				for (int i = 0; i < cnt; i++) {
					off.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					off.seqs[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					off.textLens[i] = PkgTools.readShort(data, offset);
					offset += 2;
					if (off.textLens[i] > 0) {
						off.signatures[i] = PkgTools.readString(data, offset, off.textLens[i]);
						// An empty signature leaves the slot null and advances only past its
						// length field.
						offset += off.textLens[i];
					}
				}
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Command 142 is 0x8e, whose reply parseProfile reads; the body is 1, 5, a 2-byte 1 and 0.
	 */
	public byte[] buildProfileRequest(long tUin, short seq) {
		byte[] buf = new byte[5];
		int idx = 0;
		buf[idx++] = 1;
		buf[idx++] = 5;

		PkgTools.writeShort(buf, idx, (short) 1);
		idx += 2;

		buf[idx++] = 0;

		return buildPacket(tUin, seq, (short) 142, 5, buf);
	}

	/**
	 * Command 121 is 0x79, answered by parseQMailInfoEcho; the single byte qm is the whole body.
	 */
	public byte[] buildQMailRequest(long tUin, short seq, byte qm) {
		byte[] buf = new byte[1];
		buf[0] = qm;
		return buildPacket(tUin, seq, (short) 121, buf.length, buf);
	}

	/**
	 * Body is a, b, c, a 1-byte name length and the name, 7 + n bytes.
	 */
	public byte[] buildFriendGroupNameRequest(long tUin, short seq,
			byte a, long b, byte c, String d) {
		int wLen = PkgTools.encodeString(d).length;
		byte[] dat = new byte[wLen + 7];
		int idx = 0;
		dat[idx++] = a;
		PkgTools.writeUInt(dat, idx, b);
		idx += 4;
		dat[idx++] = c;
		dat[idx++] = (byte) wLen;
		PkgTools.writeBytes(dat, idx, PkgTools.encodeString(d), wLen);
		return buildPacket(tUin, seq, (short) 0x6c, dat.length, dat);
	}

	/**
	 * Sub-type 2 of 0x90: sidx, session id, a 2-byte length and wlen bytes of data, wlen + 8
	 * bytes.
	 */
	public byte[] buildOfflineFileDataRequest(long tUin, short seq,
			byte sidx, long sessionid, short wlen, byte[] data) {
		byte[] dat = null;
		dat = new byte[wlen + 8];
		int i = 0;
		dat[i++] = 2;
		dat[i++] = sidx;
		PkgTools.writeUInt(dat, i, sessionid);
		i += 4;
		PkgTools.writeShort(dat, i, wlen);
		i += 2;
		PkgTools.writeBytes(dat, i, data, wlen);
		dat = this.buildPacket(tUin, seq, (short) 0x90, wlen + 8, dat);
		return dat;
	}

	/**
	 * Command 0x83: subtype, 2-byte count and 4-byte uins, 3 + 4n bytes; parseMQQInfo reads the
	 * reply. Null or empty lists return null.
	 */
	public byte[] buildMQQInfoRequest(long tUin, short seq,
			byte subtype, long[] bindes) {
		byte[] out;
		if ((bindes != null) && (bindes.length > 0)) {
			short len = (short) bindes.length;
			int datalen = len * 4 + 3;
			byte[] data = new byte[datalen];
			int ioff = 0;
			data[ioff++] = subtype;
			PkgTools.writeShort(data, ioff, len);
			ioff += 2;
			for (int i = 0; i < len; i++) {
				PkgTools.writeUInt(data, ioff, bindes[i]);
				ioff += 4;
			}
			out = this.buildPacket(tUin, seq, (short) 0x0083, datalen, data);
		} else {
			out = null;
		}
		return out;
	}

	/**
	 * Group sub-command 4 for one group uin; decodeGroupEcho passes reply sub-command 4 to
	 * parseGrpGetInfo.
	 */
	public byte[] buildUinGroupRequest(long tUin, short seq,
			long uin) {
		byte[] dat = new byte[5];
		int i = 0;
		dat[i++] = 0x04;
		PkgTools.writeUInt(dat, i, uin);
		return buildGroupPacket(tUin, seq, 5, dat);
	}

	/**
	 * Group sub-command 0x1a: group id, a 2-byte content length covering a 10-byte prefix plus
	 * msg, then that prefix and msg. The prefix is a 2-byte 1, two zero bytes, a zero short and a
	 * zero uint. A 20-byte msg gives dlen 30 and a 37-byte body; a null or empty msg returns null.
	 */
	public byte[] buildGroupMsgRequest(long tUin, short seq, long gid,
			byte[] msg) {
		byte[] dat = null;
		if ((msg != null) && (msg.length > 0)) {
			int dlen = msg.length + 10;
			int len = dlen + 7;
			dat = new byte[len];
			int i = 0;
			dat[i++] = (byte) 0x1a;
			PkgTools.writeUInt(dat, i, gid);
			i += 4;
			PkgTools.writeShort(dat, i, (short) dlen);
			i += 2;
			PkgTools.writeShort(dat, i, (short) 0x0001);
			i += 2;
			dat[i++] = 0;
			dat[i++] = 0;
			PkgTools.writeShort(dat, i, (short) 0);
			i += 2;
			PkgTools.writeUInt(dat, i, 0L);
			i += 4;
			PkgTools.writeBytes(dat, i, msg, msg.length);
			dat = this.buildGroupPacket(tUin, seq, len, dat);
		}
		return dat;
	}

	/**
	 * Command 105 is 0x69, answered by parseGetSmpInfoEcho; the body is the 2-byte start id and a
	 * zero byte.
	 */
	public byte[] buildGetSmpInfoRequest(long tuid, short seq,
			short sm_id) {
		byte[] rc = new byte[3];

		int nIdx = 0;

		PkgTools.writeShort(rc, nIdx, sm_id);
		nIdx += 2;

		rc[nIdx] = 0;

		return this.buildPacket(tuid, seq, (short) 105, 3, rc);
	}

	/**
	 * Bytes 3 and 5 of command 0x90, then file id, propertieshift and status as 2-byte values, 8
	 * bytes in all.
	 */
	public byte[] buildOfflineFileInfoRequest(long tUin, short seq,
			short iFileID, short propertieshift, short iStatus) {
		byte[] data = new byte[1 + 1 + 2 + 2 + 2];
		int i = 0;
		data[i++] = 0x03;
		data[i++] = 0x05;
		PkgTools.writeShort(data, i, iFileID);
		i += 2;
		PkgTools.writeShort(data, i, propertieshift);
		i += 2;
		PkgTools.writeShort(data, i, iStatus);
		return buildPacket(tUin, seq, (short) 0x0090, 8, data);
	}

	/**
	 * Body: 3, 6, the shorts 0, 0 and 1, a 2-byte data length, the data and a final 1, data.length
	 * + 11 bytes.
	 */
	public byte[] buildOfflineFileListRequest(long tUin, short s1,
			byte[] data) {
		int len = data.length + 10 + 1;
		byte[] dat = new byte[len];

		int i = 0;
		dat[i++] = 0x3;
		dat[i++] = 0x6;
		PkgTools.writeShort(dat, i, (short) 0x0000);
		i += 2;
		PkgTools.writeShort(dat, i, (short) 0x0000);
		i += 2;
		PkgTools.writeShort(dat, i, (short) 0x0001);
		i += 2;
		PkgTools.writeShort(dat, i, (short) data.length);
		i += 2;
		PkgTools.writeBytes(dat, i, data, data.length);
		// The final 1 sits at index data.length + 10, the last byte of the array.
		dat[data.length + 10] = 0x1;
		return this.buildPacket(tUin, s1, (short) 0x90, len, dat);
	}

	/**
	 * Decrypts the length - 15 bytes starting at index 14, the body between the header and the
	 * final byte. Returns null without a session key or when the packet has no body, as with a
	 * 15-byte packet.
	 */
	public byte[] decryptWithSessionKey(byte[] rcved) {
		if (sessionKey == null)
			return null;

		int nPkgLen = rcved.length;
		if (nPkgLen - 15 <= 0)
			return null;

		Cryptor cryptor = new Cryptor();
		byte[] decode = cryptor.decrypt(rcved, 14, nPkgLen - 15, sessionKey);
		return decode;
	}

	/**
	 * Reads the group sub-command and result; a nonzero result reads the rest as error text but
	 * still returns null. For result 0, sub-commands 4, 11 and 12 go to the info, online-status
	 * and member-info parsers, which get the whole body and so start at offset 2. On success, the
	 * header of msg, the result and the sub-command are copied into the new subclass; any failure
	 * or exception gives null.
	 */
	public GrpEchoMsg decodeGroupEcho(ImMsg msg, byte[] data) {
		GrpEchoMsg retMsg;
		boolean ok = false;
		try {
			retMsg = new GrpEchoMsg();
			int offset = 0;
			byte subCmd = data[offset++];
			byte result = data[offset++];
			if (result != 0) {
				int errLen = data.length - 1 - 1;
				byte[] errData = new byte[errLen];
				PkgTools.readBytes(data, offset, errData, errLen);
				retMsg.errorText = PkgTools.decodeString(errData);
				ok = false;
			} else {
				switch (subCmd) {
				case 4:
					retMsg = new GrpGetInfoEchoMsg();
					ok = parseGrpGetInfo(retMsg, data);
					break;
				case 11:
					retMsg = new GrpGetMemStatEchoMsg();
					ok = parseGrpGetMemStat(retMsg, data);
					break;
				case 12:
					retMsg = new GrpGetMemInfoEchoMsg();
					ok = parseGrpGetMemInfo(retMsg, data);
					break;
				default:
					ok = false;
					break;
				}
			}
			if (ok) {
				copyHeader(msg, retMsg);
				retMsg.result = result;
				retMsg.subCmd = subCmd;
			} else {
				retMsg = null;
			}
		} catch (Exception e) {
			retMsg = null;
		}
		return retMsg;
	}

	/**
	 * Header-only request: len 0 makes buildPacket skip the body.
	 */
	public byte[] buildFrugalModeRequest(long tUin, short seq) {
		return buildPacket(tUin, seq, (short) 0x8a, 0, new byte[0]);
	}

	/**
	 * One flag byte for command 0x8b; parseFrugalModeFlag reads one byte back.
	 */
	public byte[] buildFrugalModeFlagRequest(long tUin, short seq, byte flag) {
		return buildPacket(tUin, seq, (short) 0x8b, 1, new byte[] { flag });
	}

	/**
	 * Group sub-command 0x0b (11), whose reply parseGrpGetMemStat reads.
	 */
	public byte[] buildGroupMemStatRequest(long tUin, short seq, long uin) {
		byte[] dat = new byte[5];
		dat[0] = 0x0b;
		PkgTools.writeUInt(dat, 1, uin);
		return buildGroupPacket(tUin, seq, 5, dat);
	}

	/**
	 * Same body range as decryptWithSessionKey, but with the fixed default key, the key
	 * buildPacket uses for 0x8c and for requests built before a session key exists. A packet of 15
	 * bytes or less gives null.
	 */
	public byte[] decryptWithDefaultKey(byte[] rcved) {
		int nPkgLen = rcved.length;
		if (nPkgLen - 15 <= 0)
			return null;

		return new Cryptor().decrypt(rcved, 14, nPkgLen - 15,
				"DEFAULT_KEY_HERE".getBytes());
	}

	/**
	 * After the 46-byte peer header, the 4 bytes at 46 replace the send time that parseCCHead read
	 * at 36 and byte 50 gives the encoding. Every remaining byte is the text unless the encoding
	 * is 5, in which case the text stays unset.
	 */
	public boolean parseCCTxt(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			CCTxtMsg txt = (CCTxtMsg) msg;
			parseCCHead(txt, data);
			txt.sendTime = PkgTools.readUInt(data, 46);
			int offset = 46 + 4;
			txt.encoding = data[offset++];
			if (txt.encoding != 5) {
				int len = data.length - offset;
				byte[] text = new byte[len];
				PkgTools.copyBytes(text, 0, data, offset, len);
				txt.text = PkgTools.decodeString(text);
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Command 0x91 with the uin; parseFriendValidateInfo reads the reply.
	 */
	public byte[] buildFriendValidateRequest(long tUin, short seq, long uin) {
		byte[] dat = new byte[4];
		PkgTools.writeUInt(dat, 0, uin);
		return buildPacket(tUin, seq, (short) 0x91, 4, dat);
	}

	/**
	 * Reads a 2-byte sub-type and a result, which must be 1 for success, then skips four bytes and
	 * reads an action byte. Sub-type 6 with action 0 lists buddies and their faces, then a server
	 * signature, address, port and session id. Action 1 gives an upload id and a URL. Other
	 * sub-types and actions succeed with only these first fields.
	 */
	public boolean parseCustomFace(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			CustomFaceItem item = (CustomFaceItem) msg;
			int offset = 0;
			item.subType = PkgTools.readShort(data, offset);
			offset += 2;
			item.result = data[offset++];
			if (item.result != 1) {
				ok = false;
			} else {
				offset += 4;
				item.action = data[offset++];
				switch (item.subType) {
				case 6:
					if (item.action == 0) {
						// The count is a signed byte, so only 1 to 127 buddies are read; zero or a
						// negative count goes straight to the server fields.
						item.count = data[offset++];
						if (item.count > 0) {
							item.uins = new long[item.count];
							item.timestamps = new long[item.count];
							item.faceCounts = new short[item.count];
							item.imageTypes = new byte[0];
							item.faceNames = new String[0];
							item.faceSizes = new long[0];
							item.faceFlags = new byte[0];
							for (int i = 0; i < item.count; i++) {
								item.uins[i] = PkgTools.readUInt(data, offset);
								offset += 4;
								item.timestamps[i] = PkgTools.readUInt(data, offset);
								offset += 4;
								item.faceCounts[i] = PkgTools.readShort(data, offset);
								offset += 2;
								if (item.faceCounts[i] > 0) {
									// The faceCounts[i] faces of buddy i follow those of the buddies before it.
									int base = item.imageTypes.length;
									// With face counts 2 and 3, the first buddy's faces land at 0
									// and 1 and the second's at 2 to 4, each copyOf growing the
									// arrays by that buddy's count.
									item.imageTypes = Arrays.copyOf(item.imageTypes, base + item.faceCounts[i]);
									byte[] nameLens = new byte[item.faceCounts[i]];
									item.faceNames = Arrays.copyOf(item.faceNames, base + item.faceCounts[i]);
									item.faceSizes = Arrays.copyOf(item.faceSizes, base + item.faceCounts[i]);
									item.faceFlags = Arrays.copyOf(item.faceFlags, base + item.faceCounts[i]);
									for (int j = 0; j < item.faceCounts[i]; j++) {
										item.imageTypes[base + j] = data[offset++];
										nameLens[j] = data[offset++];
										if (nameLens[j] > 0) {
											byte[] name = new byte[nameLens[j]];
											PkgTools.readBytes(data, offset, name, nameLens[j]);
											offset += nameLens[j];
											item.faceNames[base + j] = PkgTools.decodeStringRange(name, 0, nameLens[j]);
										}
										item.faceSizes[base + j] = PkgTools.readUInt(data, offset);
										offset += 4;
										item.faceFlags[base + j] = data[offset++];
									}
								}
							}
						}
						short len = PkgTools.readShort(data, offset);
						offset += 2;
						if (len > 0) {
							byte[] server = new byte[len];
							PkgTools.readBytes(data, offset, server, len);
							offset += len;
							// The signature is kept as the formatBytes rendering of the raw bytes,
							// not as decoded text.
							item.signString = PkgTools.formatBytes(server);
						}
						item.serverIp = PkgTools.readUInt(data, offset);
						offset += 4;
						item.serverPort = PkgTools.readUInt(data, offset);
						offset += 4;
						item.sessionId = PkgTools.readUInt(data, offset);
						break;
					}
					if (item.action == 1) {
						item.uploadId = PkgTools.readUInt(data, offset);
						offset += 4;
						short len = PkgTools.readShort(data, offset);
						offset += 2;
						if (len > 0) {
							byte[] url = new byte[len];
							PkgTools.readBytes(data, offset, url, len);
							item.faceUrl = PkgTools.decodeStringRange(url, 0, len);
						}
					}
					break;
				default:
					break;
				}
				ok = true;
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Sub-command 7 with a zero sequence and the uin, 7 bytes; parseAddFriendQuestion's case 7
	 * reads a question from a reply of that sub-command.
	 */
	public byte[] buildAddFriendQuestionRequest(long tUin, short seq, long uin) {
		byte[] dat = new byte[7];
		int i = 0;
		dat[i++] = 7;
		PkgTools.writeShort(dat, i, (short) 0);
		i += 2;
		PkgTools.writeUInt(dat, i, uin);
		return buildPacket(tUin, seq, (short) 0x92, 7, dat);
	}

	/**
	 * Reads type, uin and result; only result 0 succeeds, adding a timestamp, a 2-byte count and
	 * 5-byte entries of uin and state.
	 */
	public boolean parseMQQIngInfo(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			MQQIngInfoEchoMsg info = (MQQIngInfoEchoMsg) msg;
			int offset = 0;
			info.type = data[offset++];
			info.uin = PkgTools.readUInt(data, offset);
			offset += 4;
			info.result = data[offset++];
			if (info.result == 0) {
				info.timestamp = PkgTools.readUInt(data, offset);
				offset += 4;
				info.count = PkgTools.readShort(data, offset);
				// A negative count makes this allocation throw, and the parse reports false.
				info.uins = new long[info.count];
				info.states = new byte[info.count];
				offset += 2;
				for (int i = 0; i < info.count; i++) {
					info.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					info.states[i] = data[offset++];
				}
				ok = true;
			} else {
				ok = false;
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Command 0x9a with the 4-byte uin; parseReverselyDel reads the reply.
	 */
	public byte[] buildReverselyDelRequest(long tUin, short seq, long uin) {
		byte[] dat = new byte[4];
		PkgTools.writeUInt(dat, 0, uin);
		return buildPacket(tUin, seq, (short) 0x9a, 4, dat);
	}

	/**
	 * Reads type and a 2-byte count. Type 1 entries are bind type, info, uin and bound uin (10
	 * bytes); type 2 entries are uin and info (5 bytes). The arrays are sized for either type, and
	 * other types succeed with them left at zero.
	 */
	public boolean parseMQQInfo(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			MQQInfoEchoMsg info = (MQQInfoEchoMsg) msg;
			int offset = 0;
			info.type = data[offset++];
			info.count = PkgTools.readShort(data, offset);
			offset += 2;
			info.bindTypes = new byte[info.count];
			info.infos = new byte[info.count];
			info.uins = new long[info.count];
			info.bindUins = new long[info.count];
			if (info.type == 1) {
				for (int i = 0; i < info.count; i++) {
					info.bindTypes[i] = data[offset++];
					info.infos[i] = data[offset++];
					info.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					info.bindUins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
				}
			} else if (info.type == 2) {
				for (int i = 0; i < info.count; i++) {
					info.uins[i] = PkgTools.readUInt(data, offset);
					offset += 4;
					info.infos[i] = data[offset++];
				}
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Reads a 1-byte count of key-length-value items; values of 1, 2 or 4 bytes are stored as
	 * numbers. A count of zero succeeds with empty arrays, and a negative count makes the
	 * allocation throw, giving false.
	 */
	public boolean parseProfile(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			ProfileEchoMsg profile = (ProfileEchoMsg) msg;
			int offset = 0;
			profile.count = data[offset++];
			profile.keys = new byte[profile.count];
			profile.lengths = new short[profile.count];
			profile.values = new long[profile.count];
			if (profile.count < 1) {
				ok = true;
			} else {
				for (int i = 0; i < profile.count; i++) {
					profile.keys[i] = data[offset++];
					profile.lengths[i] = PkgTools.readShort(data, offset);
					offset += 2;
					switch (profile.lengths[i]) {
					case 1:
						profile.values[i] = data[offset++];
						break;
					case 2:
						profile.values[i] = PkgTools.readShort(data, offset);
						offset += 2;
						break;
					case 4:
						profile.values[i] = PkgTools.readUInt(data, offset);
						offset += 4;
						break;
					default:
						break;
					}
				}
				ok = true;
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Needs two bytes, type and result; a shorter body reports false.
	 */
	public boolean parseUpdateProfile(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			UpdateProfileEchoMsg update = (UpdateProfileEchoMsg) msg;
			update.type = data[0];
			update.result = data[1];
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Result 0 carries nothing more; results 1 to 6 carry the remaining bytes as a trimmed
	 * message, and other results succeed without text.
	 */
	public boolean parseTempTalk(ImMsg msg, byte[] data) {
		boolean ok = false;
		int offset = 0;
		try {
			TempTalkMsgEcho echo = (TempTalkMsgEcho) msg;
			echo.result = data[offset++];
			if (echo.result != 0x00) {
				if (echo.result >= 0x01 && echo.result <= 0x06) {
					int len = data.length - offset;
					byte mb[] = new byte[len];
					PkgTools.readBytes(data, offset, mb, len);
					echo.text = PkgTools.decodeString(mb).trim();
				}
			}

			ok = true;
		} catch (Exception e) {

		}
		return ok;
	}

	/**
	 * Reads a type, a card name with a 1-byte length, and the group message fields: card size,
	 * group code, content type, sender, group uin, time, sequence and content length. Messages
	 * from the account set by setSelfUin are refused. Otherwise the text is the content from byte
	 * 10 up to the first two-byte space, passed through parseGrpCardMarkup to strip picture
	 * markup.
	 */
	public boolean parseGrpCard(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			GrpCardImMsg grpcard = (GrpCardImMsg) msg;
			int offset = 0;
			grpcard.type = data[offset++];
			grpcard.nameLen = data[offset];
			grpcard.cardName = PkgTools.readString(data, offset + 1, grpcard.nameLen);
			// The name starts at byte 2, after type and length, so the card size follows at
			// nameLen + 2.
			offset = grpcard.nameLen + 2;
			grpcard.cardSize = PkgTools.readShort(data, offset);
			offset += 2;
			grpcard.groupMsg.groupCode = PkgTools.readUInt(data, offset);
			offset += 4;
			grpcard.groupMsg.contentType = data[offset++];
			grpcard.groupMsg.senderUin = PkgTools.readUInt(data, offset);
			offset += 4;
			grpcard.groupMsg.groupUin = PkgTools.readUInt(data, offset);
			offset += 4;
			grpcard.groupMsg.time = PkgTools.readUInt(data, offset);
			offset += 4;
			grpcard.groupMsg.msgSeq = PkgTools.readUInt(data, offset);
			offset += 4;
			grpcard.groupMsg.contentLen = PkgTools.readShort(data, offset);
			offset += 2;
			if (grpcard.groupMsg.senderUin == selfUin) {
				grpcard.groupMsg.text = null;
				ok = false;
			} else {
				short contentLen = grpcard.groupMsg.contentLen;
				byte[] ndat = new byte[contentLen];
				PkgTools.copyBytes(ndat, 0, data, offset, contentLen);
				// The search starts at byte 10 and moves in two-byte steps, so it stops only on a
				// space unit aligned to the text. With contentLen 30 and a space at byte 20, rlen
				// becomes 10 and bytes 10 to 19 are kept.
				int mcnt = 10;
				int rlen = contentLen - 10;
				if (rlen % 2 != 0)
					--rlen;

				// find the UTF-16 space that ends the text
				while (mcnt + 1 < grpcard.groupMsg.contentLen
						&& (ndat[mcnt] != 0x20 || ndat[mcnt + 1] != 0x00)) {
					mcnt += 2;
				}

				// With no space found, mcnt ends at contentLen for an even length and the
				// precomputed rlen stays. For an odd length it stops one short, and mcnt - 10
				// gives the same even length: 31 yields 20.
				if (mcnt != ndat.length)
					rlen = mcnt - 10;

				byte[] pndat = new byte[rlen];

				System.arraycopy(ndat, 10, pndat, 0, rlen);

				byte[] mkuts = this.parseGrpCardMarkup(pndat, grpcard);
				grpcard.groupMsg.fontFlag = 0;

				grpcard.groupMsg.text = PkgTools.readString(mkuts, 0, mkuts.length);
				ok = true;
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * The first byte is the result, and anything after it is decoded as the message; an empty body
	 * reports false.
	 */
	public boolean parseReverselyDel(ImMsg msg, byte[] data) {
		boolean ok = false;
		try {
			ReverselyDelMsg del = (ReverselyDelMsg) msg;
			del.result = data[0];

			int length = data.length;
			if (length > 1) {
				byte[] tempData = new byte[length - 1];
				PkgTools.copyBytes(tempData, 0, data, 1, length - 1);
				del.message = PkgTools.decodeString(tempData);
			}

			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}

}
