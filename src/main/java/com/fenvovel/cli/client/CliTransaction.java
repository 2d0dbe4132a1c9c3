/*
 * Builds transaction log records as zero-separated byte messages and sends each one as a UDP
 * packet through a pooled socket. A transaction is created with a type and announced by
 * setFunctionName, which sends the start record and moves the state to middle. It may then send
 * middle records through addData or setStatus(Throwable), and it ends with complete(), which sends
 * the elapsed time and clears the per-call fields. messageToBytes builds each record from the
 * current fields and stamps it with the thread's sequence number, which then advances.
 */
package com.fenvovel.cli.client;

import com.fenvovel.cli.client.common.SocketPoolUtil;
import com.fenvovel.cli.client.io.PacketClientImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;

public class CliTransaction extends LogClient {
    public CliTransaction(String type) {
        setType(type);
        setClassType(TYPE_TRANSACTION);
        setState(STATE_START);
        if (type != null && type.equals(TYPE_URL)) {
            // The id joins application id, machine id, thread id and the thread's current
            // sequence. For example, app "XNAV", machine "m1", thread "3" and sequence 7 give
            // "XNAV-m1_3_7", and 7 is also the sequence of the next record this thread sends.
            setRequestId(new StringBuffer().append(getApplicationId()).append("-")
                .append(MACHINE_ID).append("_").append(getThreadId()).append("_")
                .append(SEQUENCE.get().toString()).toString());

        }
    }

    /**
     * Label and data are cleared after sending so the next record does not repeat them.
     */
    public void addData(String label, String data) {
        setLabel(label);
        setData(data);
        log();
        setLabel(null);
        setData(null);
    }

    public void setStatus(Throwable t) {
        setStatus(STATUS_FAIL);
        String stackTrace = stackString(t);
        addData(EXP_MSG, stackTrace);
    }

    private String stackString(Throwable t) {
        PrintStream ps = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);
            t.printStackTrace(ps);
        } catch (Exception e) {
        } finally {
            if (ps != null) {
                ps.close();
            }
            if (baos != null) {
                try {
					baos.close();
				} catch (IOException e) {
					
				}
            }
        }
        // Returns whatever the trace wrote before any failure, decoded with the platform default
        // charset.
        return baos.toString();
    }

    public void complete() {
        if (getStatus() == null) {
            setStatus(STATUS_SUCC);
        }
        // Requires a non-null type, and the elapsed time counts from the start that
        // setFunctionName recorded.
        if (getType().equalsIgnoreCase(TYPE_URL)) {
            setState(STATE_TRANSACTION_COMPLETE);

        } else {
            setState(STATE_END);
        }

        long lapse = System.currentTimeMillis() - start;
        addData(getFunctionName(), new StringBuffer().append(lapse).append("ms").toString());
        clear();
    }

    @Override
    public byte[] messageToBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Thirteen fields, each followed by a zero byte except the last: process start time,
            // state, class type, send time, machine, application, thread, type, function, status,
            // label, data, then the sequence.
            appendInfo(baos, START_TIME, true);

            String processState = getState();
            appendInfo(baos, processState, true);
            
            if (LogClient.STATE_MIDDLE.equals(processState)) {
				appendInfo(baos, "", true);
			} else {
				appendInfo(baos, getClassType(), true);
			}

            appendInfo(baos, Long.toString(System.currentTimeMillis()), true);
            appendInfo(baos, MACHINE_ID, true);
            appendInfo(baos, getApplicationId(), true);
            appendInfo(baos, getThreadId(), true);
            
            if (LogClient.STATE_MIDDLE.equals(processState)) {
				appendInfo(baos, "", true);
			} else {
				appendInfo(baos, getType(), true);
			}
            
            if (LogClient.STATE_MIDDLE.equals(processState)) {
				appendInfo(baos, "", true);
			} else {
				appendInfo(baos, getFunctionName(), true);
			}
            
            appendInfo(baos, getStatus(), true);
            appendInfo(baos, getLabel(), true);
            appendInfo(baos, getData(), true);
            Long seq = (Long) SEQUENCE.get();
            appendInfo(baos, seq.toString(), false);
            SEQUENCE.set(new Long(seq.longValue() + 1));

        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }
    
    private void appendInfo(OutputStream os, String msg, boolean needTail) throws IOException  {
    	// A null value or an unsupported charset writes no bytes, which leaves an empty field
    	// between separators.
    	byte[] bs = toBytes(msg);
    	if (bs != null) {
    		os.write(bs);
		}
    	if (needTail) {
    		os.write(0);
		}
    }
    
    private byte[] toBytes(String str) {
    	if (str == null) { return null; }
    	byte[] bytes = null;
		try {
			bytes = str.getBytes(CHAR_SET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
    }

    @Override
    public boolean log() {
        if (NEED_LOG) {
            DatagramSocket socket = SocketPoolUtil.getSocket();
            try {
                // The finally block returns the socket to the pool even if sending fails; with
                // logging off, nothing is sent and false is returned.
                return PacketClientImpl.sendRequest(socket, messageToBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    SocketPoolUtil.closeSocket(socket);
                }
            }

        }
        return false;
    }

    public boolean sendClientlog(byte[] logMsg) {
        if (NEED_LOG) {
            DatagramSocket socket = SocketPoolUtil.getSocket();
            try {
                return PacketClientImpl.sendClientRequest(socket, logMsg);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (socket != null) {
                    SocketPoolUtil.closeSocket(socket);
                }
            }

        }
        return false;
    }

}
