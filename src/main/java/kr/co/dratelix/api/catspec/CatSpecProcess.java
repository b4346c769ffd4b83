/*
 * Prepares one request and reads its response, driven by the proc_code and tr_code in keyData.
 * init must run first: it creates req, res and util, sorts the proc_code into processType, and
 * hands that type to CatSpecReq to set up the request fields. buildRequest and getRequestFields
 * then read from req. parseResponse passes the stored processType and procCode to CatSpecRes,
 * which uses them to choose how much of the reply to read.
 */
package kr.co.dratelix.api.catspec;

import java.util.HashMap;
import java.util.LinkedHashMap;

import kr.co.dratelix.api.common.Util;
import kr.co.dratelix.api.interfaces.SpecInterface;

public class CatSpecProcess implements SpecInterface
{
	/**
	 * Set by init: 0 when a required key is missing, 3 for the listed E codes, 6 for the listed P
	 * codes, and 5 for any other code.
	 */
	public int processType;
	public byte[] procCode;
	public byte[] trCode;
	
	public Util util;

	public CatSpecReq req;
	public CatSpecRes res;

	public CatSpecProcess()
	{
	}
	
	@Override
	public boolean init(HashMap<String, String> keyData)
	{
		util = new Util();
		req = new CatSpecReq();
		res = new CatSpecRes();
		
		/** 필수필드 확인 */
		if(keyData.get("proc_code") == null || keyData.get("tr_code") == null)
		{
			// procCode and trCode keep their earlier values here, which are null on a new
			// instance.
			processType = 0;				
			return false;
		}

		procCode = keyData.get("proc_code").getBytes();
		trCode = keyData.get("tr_code").getBytes();
		
		String strProcCode = new String(procCode);
		
		// Worked cases: "E00017" is in the first list, so the type is 3. "P00003" is outside the
		// first list and inside the second, so the type is 6. "E00001" is in neither list, so the
		// type is 5.
		if((!strProcCode.equals("E00002")) && (!strProcCode.equals("E00003")) && (!strProcCode.equals("E00004")) 
				&& (!strProcCode.equals("E00005")) && (!strProcCode.equals("E00014")) && (!strProcCode.equals("E00015")) && (!strProcCode.equals("E00017")) 
					&& (!strProcCode.equals("E00018")) && (!strProcCode.equals("E00019")) && (!strProcCode.equals("E00021")) && (!strProcCode.equals("E00024")) && (!strProcCode.equals("E00025")) )
		{
			/** PROCCODE 존재*/
			if((strProcCode.equals("P00001")) || (strProcCode.equals("P00002")) 
					|| (strProcCode.equals("P00003")) || (strProcCode.equals("P00004")) 
						|| (strProcCode.equals("P00005")) || (strProcCode.equals("P00006")) 
							|| (strProcCode.equals("P00007")) || (strProcCode.equals("P00008")) || (strProcCode.equals("P00000")) )
			{
				processType = 6;
			}		
			else
			{
				processType = 5;
			}	
		}
		else
			processType = 3;
		
		/** 요청 필드 셋팅 */
		if(req.init(processType, keyData) == false)
			return false;
		
		return true;
	}
	
	// 요청전문 생성
	@Override
	public byte[] buildRequest()
	{
		return req.buildRequest();
	}
	
	// 응답전문 파싱
	@Override
	public boolean parseResponse(byte[] data, HashMap<String, String> keyData)
	{
		return res.parseResponse(data, keyData, processType, procCode);
	}

	@Override
	public int getProcessType()
	{
		return processType;
	}

	@Override
	public byte[] getProcCode()
	{
		return procCode;
	}

	@Override
	public byte[] getTrCode()
	{
		return trCode;
	}
	
	public LinkedHashMap<String, byte[]> getRequestFields(){return req.getResultEntries();}

	/**
	 * Both data hooks return null.
	 */
	@Override
	public byte[] processSequencedData(byte[] data, byte[] seqNo)
	{
		return null;
	}

	@Override
	public byte[] processData(byte[] data)
	{
		return null;
	}
}
