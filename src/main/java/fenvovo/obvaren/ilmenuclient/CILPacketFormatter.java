/*
 * Builds a byte packet by appending values at a write pointer into a fixed-size buffer, and can
 * then replace the written bytes with their RSA or symmetric ciphertext. Multi-byte values are
 * written big-endian. m_iLen keeps the size given at construction even when the buffer is swapped.
 */
package fenvovo.obvaren.ilmenuclient;

import fenvovo.obvaren.ilencryption.CILEncyption;

public class CILPacketFormatter {

	static final int PacketLen = 512;
	private byte[] m_Packet;
	private int m_iPtr;
	private int m_iLen;
	
	public CILPacketFormatter(){
		m_Packet = new byte[PacketLen];
		m_iLen = PacketLen;
	}
	
	public CILPacketFormatter(int iLen) {
		m_Packet = new byte[iLen];
		m_iLen = iLen;
	}
	
	public void CleanUp(){
		m_iPtr = 0;
	}
	
	public void AddByte(final byte Value){
		m_Packet[m_iPtr++] = Value;
	}
	
	public void AddWord(final short Value) {
		AddValue(Value, 2);
	}

	public void AddDWord(final int Value) {
		AddValue(Value, 4);
	}
	
	public void AddQWord(final long Value) {
		AddValue(Value, 8);
	}
	
	public void AddValue(long Value, int iBytes){
		for (int iIndex = 1; iIndex <= iBytes; iIndex++){
			// The most significant byte comes first, so AddValue(0x1234, 2) writes 0x12 and then
			// 0x34.
			AddByte((byte)((Value >> (((iBytes - iIndex) ) * 8)) & 0xFF));
		}
	}
	
	public void AddString(final String Value){
		
		char[] cArray = Value.toCharArray();
		
		// The length is written as a 2-byte word, followed by only the low 8 bits of each char, so
		// characters above 0xFF lose their high byte.
		short iLen = (short)Value.length();
		
		AddWord(iLen);
		
		if (iLen > 0){
			for (int iIndex = 0; iIndex < cArray.length; iIndex++)
				AddByte((byte)(cArray[iIndex]));
		}
	}
	
	public void AddTOSK(byte[] byaTOSK){
		if (byaTOSK != null && m_Packet != null){
			// The key is placed before the bytes already written, and the pointer then moves past
			// both.
			byte[] byaNew = new byte[Math.max(m_Packet.length, m_iPtr + byaTOSK.length)];
			System.arraycopy(byaTOSK, 0, byaNew, 0, byaTOSK.length);
			System.arraycopy(m_Packet, 0, byaNew, byaTOSK.length, m_iPtr);
			
			m_Packet = byaNew;
			
			m_iPtr += byaTOSK.length;
		}
	}
	
	public void AddByteArray(final byte[] byaData){
		if (byaData != null && m_Packet != null){
			System.arraycopy(byaData, 0, m_Packet, m_iPtr, byaData.length);
			
			m_iPtr += byaData.length;
		}
	}

	public void Fill(final byte Value){
		// Pads up to m_iLen; any write past the end of the buffer throws an
		// ArrayIndexOutOfBoundsException.
		while(m_iPtr < m_iLen)
			AddByte(Value);
	}
	
	public int GetLenght(){
		return m_iLen;
	}
	
	public byte[] GetData(){
		return m_Packet;
	}

	public byte[] GetRealData(){
	      byte[] byData=new byte[m_iPtr];
          System.arraycopy(m_Packet, 0, byData, 0, m_iPtr);
          
          return byData;
	}


	public void EncryptData_RSA(){
		m_Packet = CILEncyption.Encrypt_RSA(GetRealData());
		// The pointer is set to the ciphertext length so that GetRealData returns exactly the
		// encrypted bytes.
		m_iPtr = m_Packet.length;
	}
	
	public void EncryptData_TOSK(final byte[] byaTOSK_Key){
		m_Packet = CILEncyption.Encrypt_TOSK(GetRealData(), byaTOSK_Key);
		m_iPtr = m_Packet.length;
	}
	
	
}
