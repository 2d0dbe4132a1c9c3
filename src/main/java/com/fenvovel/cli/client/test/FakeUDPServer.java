package com.fenvovel.cli.client.test;

import java.util.ArrayList;
import java.util.List;

public class FakeUDPServer {
	
	// splits the bytes into zero-terminated fields
	private static List getList(byte[] bs, int offset, int size){
		int len=0;
		int from = offset;
		ArrayList list = new ArrayList();
		for(int i=0;i < size;i++){
			if(bs[i]!=0){
				len++;
			}else{
				if(len>0){
					list.add(new String(bs, from, len) );
				}else{
					list.add("");
				}
				from = i+1;
				len=0;
			}
		}
		
		if(from < size){
			list.add(new String(bs, from, size-from));
		}else{
			list.add("");
		}
		
		return list;
	}
}
