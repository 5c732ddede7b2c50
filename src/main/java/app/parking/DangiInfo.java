package app.parking;

import java.io.Serializable;

/** One apartment complex ("dangi") of the server's list, handed to DangiName_Activity in a Bundle. */
public class DangiInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int idx;
	private final String aptName;
	private final String serverIp;
	private final String serverPort;
	private final String ciType;
	private final String uiType;
	private final String manualIdx;
	private final String parkingType;
	private final int delayTime1;
	private final int delayTime2;

	public DangiInfo(int idx, String aptName, String serverIp, String serverPort, String ciType, String uiType,
			String manualIdx, String parkingType, int delayTime1, int delayTime2)
	{
		this.idx = idx;
		this.aptName = aptName;
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.ciType = ciType;
		this.uiType = uiType;
		this.manualIdx = manualIdx;
		this.parkingType = parkingType;
		this.delayTime1 = delayTime1;
		this.delayTime2 = delayTime2;
	}

	public int getIdx() { return idx; }
	public String getAptName() { return aptName; }
	public String getServerIp() { return serverIp; }
	public String getServerPort() { return serverPort; }
	public String getCiType() { return ciType; }
	public String getUiType() { return uiType; }
	public String getManualIdx() { return manualIdx; }
	public String getParkingType() { return parkingType; }
	public int getDelayTime1() { return delayTime1; }
	public int getDelayTime2() { return delayTime2; }
}
