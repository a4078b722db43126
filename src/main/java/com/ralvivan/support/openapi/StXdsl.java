/*
 * Wraps the XdslManager singleton in a lazily created facade that reports line state and turns
 * query results, lists of Bundles, into typed views. Each getter queries the manager for one
 * DataKind and wraps what comes back. PhyParams and ErrorStats keep the whole list and find a
 * value by a "phy_name" row name plus an up or down column key. Config keeps only the first Bundle
 * and finds a value by attribute key. Type constants register themselves in a per-class list
 * during static initialisation, and getAvailableTypes returns the matching ones in random order.
 */
package com.ralvivan.support.openapi;

import android.os.Bundle;

import app.modem.dsl.DslCommands;
import app.modem.dsl.XdslLog;
import app.modem.dsl.XdslManager;
import app.device.system.SystemOper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class StXdsl
{

	/**
	 * Log tag for the verbose row dump in getPhyParams.
	 */
	private final static String Tag = "StXdsl";


	/**
	 * Created on the first getInstance call that gets past the SystemOper check, then reused;
	 * access is guarded by the class lock because getInstance is static synchronized.
	 */
	private static StXdsl mSinglton;

	/**
	 * The SystemOper check runs on every call, so this returns null, without creating the
	 * instance, whenever SystemOper.getInstance() is null; callers must check for null.
	 */
	static synchronized public StXdsl getInstance()
	{
		if (SystemOper.getInstance() == null) return null;
		if (null == mSinglton)
		{
			mSinglton = new StXdsl();
		}
		return mSinglton;
	}

	private StXdsl()
	{
	}

	/**
	 * Maps the manager state to one of the three State constants; a null or unmapped state gives
	 * Stoped.
	 */
	public State getState()
	{
		return State.getStatusByInner(XdslManager.getInstance().getState());
	}

	/**
	 * 判断拨号状态（底层状态）
	 */
	public boolean isActived()
	{
		// The config is queried only while the manager is RUNNING; the line then counts as active
		// only if the Condtion query returns data and its OperStatus text contains "time".
		if (XdslManager.ManagerState.RUNNING == XdslManager.getInstance().getState()) {
			final Config config = getConfig();
			return config != null && config.isActived();
		}
		return false;
	}

	/**
	 * Synchronized on this instance, the same lock held by the query block in getPhyParams, so a
	 * start and a parameter query never overlap.
	 */
	synchronized public boolean start() throws InterruptedException
	{
			return XdslManager.getInstance().start();
	}

	public void stop()
	{
		XdslManager.getInstance().stop();
	}

	public PhyParams getPhyParams()
	{
		// Runs the query under this object's monitor; after a non-null result, notifyAll wakes any
		// thread waiting on this object, while a null result returns without notifying.
		synchronized (this)
		{
			final List<Bundle> bundles = XdslManager.getInstance().query(DslCommands.DataKind.Params);
			if (bundles != null)
			{
				for (Bundle bundle : bundles)
					{
						// Dumps each row's name with its up and down values at verbose level.
						XdslLog.logVerbose(Tag, bundle.getString("phy_name") + " " + bundle.getString("phy_up") + " " + bundle
								.getString("phy_down"));
					}
				PhyParams params = new PhyParams(bundles);
				notifyAll();
				return params;
			}
			return null;
		}

	}

	/**
	 * Unlike getPhyParams this runs without taking the lock; a null query result gives null.
	 */
	public ErrorStats getErrorStats()
	{
		final List<Bundle> bundles = XdslManager.getInstance().query(DslCommands.DataKind.ErrorStatistics);
		if (bundles == null) return null;

		return new ErrorStats(bundles);
	}

	public Config getConfig()
	{
		final List<Bundle> bundles = XdslManager.getInstance().query(DslCommands.DataKind.Condtion);
		if (bundles == null) return null;

		// Only the first Bundle of the Condtion result is wrapped; any later ones are ignored.
		return new Config(bundles.get(0));
	}

	/**
	 * The private constructor limits State to the three constants, so states are compared by
	 * identity with ==.
	 */
	public final static class State
	{
		public final static State Stoped = new State();// 正在停止，或者已经停止
		public final static State Starting = new State();
		public final static State Running = new State();

		private State()
		{

		}

		/**
		 * Example: STARTING maps to Starting, RUNNING to Running; IDLE, null or any other manager
		 * state maps to Stoped.
		 */
		private static State getStatusByInner(XdslManager.ManagerState managerState)
		{
			if (managerState == null) return Stoped;
			switch (managerState)
			{
			case IDLE:
				return StXdsl.State.Stoped;

			case STARTING:
				return StXdsl.State.Starting;

			case RUNNING:
				return StXdsl.State.Running;
			}
			return Stoped;
		}
	}

	/**
	 * Holds the rows of a Params query; each Bundle is one row named by "phy_name", with its
	 * values under "phy_up" and "phy_down".
	 */
	public final static class PhyParams extends DataAbstract
	{
		List<Bundle> mBundles;

		private PhyParams(List<Bundle> bundles)
		{
			mBundles = bundles;
		}

		/**
		 * For each Bundle, adds every type whose name equals that row's "phy_name", then shuffles.
		 * Example: a row named "NameVl_MaxSpeed" adds MaxSpeedUp and MaxSpeedDw; two rows with the
		 * same name add both pairs twice.
		 */
		public PhyParamsType[] getAvailableTypes()
		{
			List<PhyParamsType> types = new ArrayList<PhyParamsType>();
			if (mBundles != null)
				for (Bundle bundle : mBundles)
				{
					final PhyParamsType[] phyParamsTypes = PhyParamsType.TypeOf(bundle);
					if (phyParamsTypes != null)
					{
						for (int i = 0; i < phyParamsTypes.length; ++i)
						{
							types.add(phyParamsTypes[i]);
						}
					}
				}
			return disorderArray(types.toArray(new PhyParamsType[0]));
		}

		/**
		 * Example: for MaxSpeedDw, the first row whose "phy_name" is "NameVl_MaxSpeed" is found
		 * and its "phy_down" string returned; null when no row matches.
		 */
		public String getData(PhyParamsType type)
		{
			return peekFistStringMatchKeyFromBundles(mBundles, PhyParamsType.getNamesKey(), type.getName(), type.getValuesKey());
		}

		/**
		 * A fixed set of twelve constants, each pairing a row name with the up or down column key,
		 * so every name has exactly one up and one down constant.
		 */
		public static final class PhyParamsType
		{
			private static final String NamesKey = "phy_name";

			public final static PhyParamsType FastChannelRateUp;
			public final static PhyParamsType FastChannelRateDw;
			public final static PhyParamsType InterleavedRateUp;
			public final static PhyParamsType InterleavedRateDw;
			public final static PhyParamsType MaxSpeedUp;
			public final static PhyParamsType MaxSpeedDw;
			public final static PhyParamsType SNRMarginUp;
			public final static PhyParamsType SNRMarginDw;
			public final static PhyParamsType LineAttnUp;
			public final static PhyParamsType LineAttnDw;
			public final static PhyParamsType TxPowerUp;
			public final static PhyParamsType TxPowerDw;

			/**
			 * Static initialisers run in source order, so this list exists before the static block
			 * below calls the constructor; moving the block above this line would leave the list
			 * null when the constructor adds to it.
			 */
			private static final ArrayList<PhyParamsType> AllTypes = new ArrayList<PhyParamsType>();

			private String name;
			private String valuesKey;

			static
			{
				FastChannelRateUp = new PhyParamsType("NameVl_FastChannelRate", "phy_up");
				FastChannelRateDw = new PhyParamsType("NameVl_FastChannelRate", "phy_down");
				InterleavedRateUp = new PhyParamsType("NameVl_InterleavedRate", "phy_up");
				InterleavedRateDw = new PhyParamsType("NameVl_InterleavedRate", "phy_down");
				MaxSpeedUp = new PhyParamsType("NameVl_MaxSpeed", "phy_up");
				MaxSpeedDw = new PhyParamsType("NameVl_MaxSpeed", "phy_down");
				SNRMarginUp = new PhyParamsType("NameVl_SnrMargin", "phy_up");
				SNRMarginDw = new PhyParamsType("NameVl_SnrMargin", "phy_down");
				LineAttnUp = new PhyParamsType("NameVl_LineAttn", "phy_up");
				LineAttnDw = new PhyParamsType("NameVl_LineAttn", "phy_down");
				TxPowerUp = new PhyParamsType("NameVl_TxPower", "phy_up");
				TxPowerDw = new PhyParamsType("NameVl_TxPower", "phy_down");
			}

			/**
			 * Each new constant adds itself to AllTypes, which is how TypeOf finds it.
			 */
			private PhyParamsType(String name, String valuesKey)
			{
				this.name = name;
				this.valuesKey = valuesKey;
				AllTypes.add(this);
			}

			private String getName()
			{
				return name;
			}

			private String getValuesKey()
			{
				return valuesKey;
			}

			private final static String getNamesKey()
			{
				return NamesKey;
			}

			private static PhyParamsType[] getAllTypes()
			{
				return AllTypes.toArray(new PhyParamsType[0]);
			}

			/**
			 * Returns an empty array, never null, when the bundle is null, lacks "phy_name", or
			 * names no constant; otherwise it returns the up and the down constant for that name.
			 */
			private static PhyParamsType[] TypeOf(Bundle bundle)
			{
				List<PhyParamsType> types = new ArrayList<PhyParamsType>();
				if (bundle != null && bundle.containsKey(PhyParamsType.getNamesKey()))
				{
					String name = bundle.getString(PhyParamsType.getNamesKey());
					if (name != null)
					{
						PhyParamsType[] allTypes = getAllTypes();
						for (int i = 0; i < allTypes.length; ++i)
						{
							if (allTypes[i].getName().equals(name))
							{
								types.add(allTypes[i]);
							}
						}
					}
				}
				return types.toArray(new PhyParamsType[0]);
			}
		}
	}

	/**
	 * Same layout as PhyParams, filled from an ErrorStatistics query and read with the same
	 * "phy_name" row key.
	 */
	public final static class ErrorStats extends DataAbstract
	{
		List<Bundle> mBundles;

		private ErrorStats(List<Bundle> bundles)
		{
			mBundles = bundles;
		}

		/**
		 * Example: a row named "NameVl_OCD" adds only OcdDw, because OCD has no up constant; other
		 * names add an up and a down type.
		 */
		public ErrorStatsType[] getAvailableTypes()
		{
			List<ErrorStatsType> types = new ArrayList<ErrorStatsType>();
			if (mBundles != null)
				for (Bundle bundle : mBundles)
				{
					final ErrorStatsType[] errorStatsTypes = ErrorStatsType.TypeOf(bundle);
					if (errorStatsTypes != null)
					{
						for (int i = 0; i < errorStatsTypes.length; ++i)
						{
							types.add(errorStatsTypes[i]);
						}
					}
				}
			return disorderArray(types.toArray(new ErrorStatsType[0]));
		}

		public String getData(ErrorStatsType type)
		{
			// Example: CrcUp returns the "phy_up" string of the first row named "NameVl_CRC".
			return peekFistStringMatchKeyFromBundles(mBundles, ErrorStatsType.getNamesKey(), type.getName(), type.getValuesKey());
		}

		/**
		 * Eleven constants: every name has an up and a down entry except "NameVl_OCD", which has
		 * only the down one.
		 */
		public final static class ErrorStatsType
		{
			private static final String NamesKey = "phy_name";

			public final static ErrorStatsType CrcUp;
			public final static ErrorStatsType CrcDw;
			public final static ErrorStatsType HecUp;
			public final static ErrorStatsType HecDw;
			public final static ErrorStatsType FecUp;
			public final static ErrorStatsType FecDw;
			public final static ErrorStatsType NcdUp;
			public final static ErrorStatsType NcdDw;
			public final static ErrorStatsType OcdDw;
			public final static ErrorStatsType SFErrUp;
			public final static ErrorStatsType SFErrDw;

			/**
			 * As in PhyParamsType, this must stay above the static block so the list exists when
			 * the constructors add to it.
			 */
			private static final ArrayList<ErrorStatsType> AllTypes = new ArrayList<ErrorStatsType>();

			private String name;
			private String valuesKey;

			static
			{
				CrcUp = new ErrorStatsType("NameVl_CRC", "phy_up");
				CrcDw = new ErrorStatsType("NameVl_CRC", "phy_down");
				HecUp = new ErrorStatsType("NameVl_HEC", "phy_up");
				HecDw = new ErrorStatsType("NameVl_HEC", "phy_down");
				FecUp = new ErrorStatsType("NameVl_FEC", "phy_up");
				FecDw = new ErrorStatsType("NameVl_FEC", "phy_down");
				NcdUp = new ErrorStatsType("NameVl_NCD", "phy_up");
				NcdDw = new ErrorStatsType("NameVl_NCD", "phy_down");
				OcdDw = new ErrorStatsType("NameVl_OCD", "phy_down");
				SFErrUp = new ErrorStatsType("NameVl_SFERR", "phy_up");
				SFErrDw = new ErrorStatsType("NameVl_SFERR", "phy_down");
			}

			private ErrorStatsType(String name, String valuesKey)
			{
				this.name = name;
				this.valuesKey = valuesKey;
				AllTypes.add(this);
			}

			private String getName()
			{
				return name;
			}

			private String getValuesKey()
			{
				return valuesKey;
			}

			private final static String getNamesKey()
			{
				return NamesKey;
			}

			private static ErrorStatsType[] getAllValues()
			{
				return AllTypes.toArray(new ErrorStatsType[0]);
			}

			/**
			 * Same matching as PhyParamsType.TypeOf: an empty array for a null, unnamed or unknown
			 * row, otherwise every constant with that name.
			 */
			private static ErrorStatsType[] TypeOf(Bundle bundle)
			{
				List<ErrorStatsType> types = new ArrayList<ErrorStatsType>();
				if (bundle != null && bundle.containsKey(ErrorStatsType.getNamesKey()))
				{
					String name = bundle.getString(ErrorStatsType.getNamesKey());
					if (name != null)
					{
						ErrorStatsType[] allValues = getAllValues();
						for (int i = 0; i < allValues.length; ++i)
						{
							if (allValues[i].getName().equals(name))
							{
								types.add(allValues[i]);
							}
						}

					}
				}
				return types.toArray(new ErrorStatsType[0]);
			}
		}
	}

	/**
	 * Wraps the single Bundle of a Condtion query, whose keys are attribute labels from
	 * DslCommands.
	 */
	public final static class Config extends DataAbstract
	{
		Bundle mBundle;

		private Config(Bundle bundle)
		{
			mBundle = bundle;
		}

		/**
		 * A null or missing status counts as inactive; any text containing "time" counts as
		 * active.
		 */
		private boolean isActived()
		{
			String status = getData(ConfigType.OperStatus);
			return status != null && status.contains("time");
		}

		/**
		 * Keeps each key of the bundle that equals some ConfigType key and skips the rest, then
		 * shuffles; a null bundle gives an empty array.
		 */
		public ConfigType[] getAvailableTypes()
		{
			List<ConfigType> types = new ArrayList<ConfigType>();
			if (mBundle != null)
				for (String key : mBundle.keySet())
				{
					ConfigType type = ConfigType.TypeOf(key);
					if (type != null) types.add(type);
				}
			return disorderArray(types.toArray(new ConfigType[0]));
		}

		/**
		 * Null when there is no bundle or the key is absent.
		 */
		public String getData(ConfigType type)
		{
			return mBundle != null ? this.mBundle.getString(type.getNamesKey()) : null;
		}

		/**
		 * Three constants whose keys are taken from DslCommands label arrays.
		 */
		public final static class ConfigType
		{
			public final static ConfigType ConnStandard;
			public final static ConfigType OperStatus;
			public final static ConfigType ActivedTimes;

			private final static ArrayList<ConfigType> AllTypes = new ArrayList<ConfigType>();

			private String mNamesKey;

			static
			{
				// Each key is the array entry at the ordinal of the matching id enum, so the label
				// arrays and the id enums must list their entries in the same order.
				ConnStandard = new ConfigType(DslCommands.DslKeys.ParamLabels.ATTRIBUTE_KEYS[DslCommands.DslKeys.ParamLabels.AttributeId.idConnStandard.ordinal()]);
				OperStatus = new ConfigType(DslCommands.DslKeys.ParamLabels.ATTRIBUTE_KEYS[DslCommands.DslKeys.ParamLabels.AttributeId.idOperStatus.ordinal()]);
				ActivedTimes = new ConfigType(DslCommands.DslKeys.ParamLabels.ACTIVED_TIMES_LABELS[DslCommands.DslKeys.ParamLabels.ActivedTimesId.idActivedTimes.ordinal()]);
			}

			private ConfigType(String key)
			{
				mNamesKey = key;
				AllTypes.add(this);
			}

			private String getNamesKey()
			{
				return mNamesKey;
			}

			private static ConfigType[] getAllTypes()
			{
				return AllTypes.toArray(new ConfigType[0]);
			}

			/**
			 * Linear search returning the first type whose key equals the name, or null; a null
			 * name matches nothing.
			 */
			private static ConfigType TypeOf(String name)
			{
				for (ConfigType type : getAllTypes())
				{
					if (type.getNamesKey().equals(name)) return type;
				}
				return null;
			}

		}
	}

	/**
	 * Helpers shared by the three data views.
	 */
	private static abstract class DataAbstract
	{
		/**
		 * Shuffles in place and returns the same array: it makes as many random swaps of two
		 * positions as the array has elements, skipping a swap when both positions coincide;
		 * arrays shorter than 2 come back unchanged, and order differs between calls.
		 */
		protected static <T> T[] disorderArray(T[] array)
		{
			int length = array.length;
			if (array == null || length < 2) return array;
			Random r = new Random();
			for (int i = 0; i < array.length; i++)
			{
				int t1 = Math.abs(r.nextInt()) % length, t2 = Math.abs(r.nextInt()) % length;
				if (t1 != t2)
				{
					T t = array[t1];
					array[t1] = array[t2];
					array[t2] = t;
				}
			}

			return array;
		}

		/**
		 * Scans the bundles in order. With a matchKey, the first bundle whose matchKey value
		 * equals matchString, where two nulls also match, decides the result, even if its value
		 * under finalStringKey is null. Without a matchKey, the first non-null value under
		 * finalStringKey wins. It returns null when the list or finalStringKey is null or nothing
		 * matches.
		 */
		protected String peekFistStringMatchKeyFromBundles(List<Bundle> mBundles, String matchKey, String matchString, String finalStringKey)
		{
			if (mBundles != null && finalStringKey != null)
			{
				for (int i = 0; i < mBundles.size(); ++i)
				{
					Bundle bundle = mBundles.get(i);
					if (bundle != null)
					{
						if (matchKey != null)
						{
							String currentMatchString = bundle.getString(matchKey);
							// The negated XOR passes only when both strings are null or both are
							// set. Example: a row value of null against matchString "x" gives XOR
							// true, so the row is skipped.
							if (!((currentMatchString == null) ^ (matchString == null)) && (currentMatchString == null || currentMatchString.equals(matchString))) { return bundle.getString(finalStringKey); }
						} else
						{
							String finalString = bundle.getString(finalStringKey);
							if (finalString != null) return finalString;
						}
					}
				}
			}
			return null;
		}
	}
}
