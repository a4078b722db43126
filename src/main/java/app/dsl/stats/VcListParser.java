package app.dsl.stats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VcListParser extends DataSource {

	// On the "LowIf" line the VPI sits in columns 41-46 and the VCI starts at column 63;
	// the following "VC IfName" line holds the interface name in columns 18-29.

	public VcListParser(List<Map<String, Object>> resultFullValuesMap){
		super( resultFullValuesMap);
	}

	@Override
	public boolean parseLines(List<String> cmdResultModemLines) {
		sourceList.clear();

		
		int commandResultLinesCount = (cmdResultModemLines).size();
		String vpi ="";
		String vci ="";
		for (int i = 0; i < commandResultLinesCount; i++) {
			String line = cmdResultModemLines.get(i);
			// Lines shorter than 47 characters cannot hold the VPI field, so they are skipped,
			// except "VC IfName" lines, which are shorter.
			if( line.length() < 47 && !line.startsWith("VC IfName       :") )
				continue;
			if(line.startsWith("LowIf           : atm-0") ){
				line.replace("\r\n", "");
				if(  line.length() > 47 )
					vpi =  line.substring(41, 47).trim();
				if( line.length() > 63 )
					vci = line.substring(63).trim();
			}
			else if( line.startsWith("VC IfName       :") ){
				if (line.length() >= 30 ){
					String name = line.substring(18, 30).trim();
					// An entry is only emitted when a preceding LowIf line supplied both VPI and
					// VCI, and clearing them afterwards pairs each LowIf line with at most one
					// name.
					if(vpi.length()>0 && vci.length()>0 && name.length()>0){
						Map<String,Object> vcMap = new HashMap<String, Object>();
						vcMap.clear();
						vcMap.put("name", name.trim());
						vcMap.put("VPI", vpi.trim());
						vcMap.put("VCI", vci.trim());
						sourceList.add( vcMap );
						vpi = "";
						vci = "";
					}
				}
			}
		}
		
		// Fewer than six complete entries counts as failure, but the entries already collected
		// stay in sourceList.
		if( sourceList.size() < 6 ){
			return false;
		}
		
		return true;
	}

	
}
