package com.fenvovel.cli.client.test;

import com.fenvovel.cli.client.CliTransaction;

public class TestClient {

	/**
	 *     Logs one sample transaction to the server, step by step.
	 */
	public static void testFoo(){
		CliTransaction tc = new CliTransaction("URL");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
						
		tc.setFunctionName("testFoo()");//any method name .. enclosing method to log
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        //add the label and data pair
		tc.addData("hello", "HellText"); 
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		//any throwable will be set to the status field of cli record
		tc.setStatus(new NullPointerException("Hey!NullPointer!"));
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		tc.setStatus("0"); //any String will be set directly into the status field
		tc.complete(); // the data will be sent now
	}
	
	
	/**
	 * Runs the sample ten times in sequence, about forty seconds in all.
	 */
	public static void main(String[] args) throws Exception{
		int n=0;
		for(n=0;n<10;n++){
		testFoo();
		System.out.println("here:" + n);
		}
	}
}
