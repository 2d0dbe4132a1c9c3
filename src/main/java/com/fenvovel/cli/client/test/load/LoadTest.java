/*
 * Measures logging cost by running 80 threads that each build and complete transactions in a loop,
 * then prints memory before and after and the average time per iteration. Each thread signals that
 * it is done by decrementing a shared counter under MUTEX, and main waits on MUTEX before summing
 * every thread's runs and durations.
 */
package com.fenvovel.cli.client.test.load;

import com.fenvovel.cli.client.CliTransaction;
import com.fenvovel.cli.client.common.SocketPoolUtil;

import java.util.ArrayList;

public class LoadTest {
	
	static final long maxMemory = Runtime.getRuntime().maxMemory();
	
	static class JVMStatus{
		long allMemory;
		long usedMemory;
		long freeMemory;
		public String toString(){
			return new StringBuffer().append("Max:")
			.append(maxMemory)
			.append(",All:")
			.append(allMemory)
			.append(",Used:")
			.append(usedMemory)
			.append(",Free:")
			.append(freeMemory)
			.toString();
		}
	}

	static Object MUTEX = new Object();
	
	static int threadSize = 80;
	
	static class TestThread extends Thread {
		int times;
		long duration;
		static String data = "";
		static{
			// The loop runs i from 0 to 1000 inclusive, so data is 1001 characters long.
			for(int i=0;i <= 1000 ; i++){
				data += "x";
			}
		}
		public TestThread(int times){
			this.times = times;
		}
		public void run(){
			for(int i=0;i < times; i++){
				long start = System.currentTimeMillis();
				
				CliTransaction ct = new CliTransaction("URL");
				ct.setFunctionName("LoadTest.run()");
				ct.addData("Testlabel"+i,data);

				ct.setStatus(new NullPointerException("Null"));
				ct.setStatus("0");
				ct.complete();
				
				// Adds another pair to the transaction already completed above and completes it a
				// second time.
				ct.addData("Testlabel"+i,data);
				ct.complete();
				
				// Main reads this only after taking MUTEX, which the thread releases after its
				// last write.
				duration += System.currentTimeMillis() - start;
				System.out.println(System.currentTimeMillis() - start);
			}
			synchronized (LoadTest.MUTEX) {
				// notifyAll wakes main, which rechecks the count under the same lock, so a
				// decrement made before main begins waiting is not missed.
				threadSize--;
				LoadTest.MUTEX.notifyAll();
			}
		}
	}
	
	public static JVMStatus getJVMStatus(){
		JVMStatus status = new JVMStatus();
		status.allMemory = Runtime.getRuntime().totalMemory();
		status.freeMemory = Runtime.getRuntime().freeMemory();
		status.usedMemory = status.allMemory - status.freeMemory;
		return status;
	}
	
	public static void main(String[] args) {
		System.out.println(getJVMStatus());
		int allThreads =  threadSize;
		int runTimes = 1000000;
		ArrayList list = new ArrayList();
		for(int i=0;i< allThreads;i++){
			list.add(new TestThread(runTimes));
		}
		for(int i=0;i< allThreads;i++){
			((TestThread)list.get(i)).start();			
		}
		
		synchronized(MUTEX){
			while(threadSize > 0){
				try {
					MUTEX.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		//statistics
		int allTimes = 0;
		// The total is 80 threads × 1,000,000 runs = 80,000,000, which fits in allTimes as an int.
		long allDuration = 0;
		
		for(int i=0;i< allThreads;i++){
			TestThread t =  (TestThread)list.get(i);
			allTimes += t.times;
			allDuration += t.duration;
		}
		
		System.out.println(getJVMStatus());
		
		// The average is integer division in ms, so it truncates; for example, 40,000,000 ms over
		// 80,000,000 runs prints 0.
		System.out.println("All times:" + allTimes + ",lapse:" + allDuration +", avg:" + allDuration/allTimes);
		
		//give background threads some time to quit
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		SocketPoolUtil.showCurrentStatus();
	}

}
