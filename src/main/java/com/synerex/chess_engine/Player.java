/*
 * Holds a player's name and kind, and converts both to and from a JSONObject keyed "Name" and
 * "Type", with the kind stored as the enum's int code 0 to 3.
 */
package com.synerex.chess_engine;

import org.json.JSONException;
import org.json.JSONObject;

public class Player
{
	public enum PlayerType
	{
		HUMAN(0), COMPUTER(1), WIFI(2), BLUETOOTH(3);
		private int type;

		private PlayerType(int type)
		{
			this.type = type;
		}

		public int getType()
		{
			return type;
		}
	}

	private PlayerType type;

	private String name;

	public Player(String name, PlayerType type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public PlayerType getType()
	{
		return type;
	}

	public void setType(PlayerType type)
	{
		this.type = type;
	}

	public JSONObject getJSONData()
	{

		JSONObject jsData = new JSONObject();
		try
		{
			jsData.put("Name", name);
			jsData.put("Type", type.getType());
		} catch (JSONException e)
		{
			// The exception is only printed, so the caller still gets the object with whatever
			// keys were put before it.
			e.printStackTrace();
		}
		return jsData;
	}

	public Player(JSONObject jsData)
	{
		try
		{
			this.name = jsData.getString("Name");
			int pType = jsData.getInt("Type");
			switch (pType)
			{
				case 0:
					type = PlayerType.HUMAN;
					break;
				case 1:
					type = PlayerType.COMPUTER;
					break;
				case 2:
					type = PlayerType.WIFI;
					break;
				case 3:
					type = PlayerType.BLUETOOTH;
					break;
				// Codes outside 0 to 3 become HUMAN instead of failing.
				default:
					type = PlayerType.HUMAN;
			}
		} catch (JSONException e)
		{
			// Reached for any missing or ill-typed key, so a name already read is replaced by "?"
			// when only "Type" is bad.
			this.name = "?";
			this.type = PlayerType.HUMAN;

			e.printStackTrace();
		}
	}
}
