package com.galtafen.sdk;

/** 
 * Implement events of GaltaFen on your app
 */
public abstract class GaltaFenEventListener {
	
	/**
	 * Receive an error when consuming the GaltaFen library
	 */
	public enum Error {
		/**
		 * New constants belong at the end to keep existing ordinals stable.
		 */
		API_ERROR_AGENT_NOT_STARTED,
		API_ERROR_NO_APP,
		API_ERROR_INVALID_APP,
		API_ERROR_NO_CLIENT,
		API_ERROR_INVALID_CLIENT,
		API_ERROR_NO_TOKEN,
		API_ERROR_INVALID_TOKEN,
		API_ERROR_NO_INTERNET_CONNECTION,
		API_ERROR_SERVER,
		API_ERROR_NO_OFFERS,
		API_ERROR_OPEN_OFFER,
		API_ERROR_FRAUD; 
		
		
		/**
		 * Maps a number back to its constant by declaration order, so reordering or inserting
		 * constants changes which error a given number means. A number this version does not
		 * know (outside 0 to 11) maps to API_ERROR_SERVER.
		 */
		public static Error fromOrdinal(int ordinalError) { 
			if (ordinalError < 0 || ordinalError >= Error.values().length) {
				return API_ERROR_SERVER;
			}
			return Error.values()[ordinalError];
		}

		/**
		 * Concat error name and ordinal.
		 */
		public String toString() {
			// Appends the ordinal, so API_ERROR_SERVER prints as "API_ERROR_SERVER 8", the same
			// number fromOrdinal accepts.
			return name() + " " + ordinal();
		}
	}
	
	/**
	 * On agent started
	 */
	public void onStarted() {
		
	}
	
	/**
	 * On agent stopped
	 */
	public void onStopped() {
		
	}
	
	/**
	 * On receive points for unlocking
	 * @param point points for unlocking something
	 */
	public abstract void onReceivePoints(String point);
	
	/**
	 * On intent to unlock an item using offers or popup
	 * @param itemId Id of unlocking item
	 * @param success if the item it's unlocked
	 */
	public void onItemUnlockAttemptResult(String itemId, boolean success) {
		
	}
	
	/**
	 * On show offers
	 */
	public void onShowOffers() {
		
	}
	
	/**
	 * On close offers
	 */
	public void onCloseOffers() {
		
	}
	
	/**
	 * On show popup
	 */
	public void onShowPopup() {
		
	}
	
	/**
	 * On close popup
	 */
	public void onClosePopup() {
		
	}
	
	/**
	 * Received a new number of offers available to show
	 * @param offersCount Number of available offers
	 */
	public void onOffersCount(int offersCount) {
		
	}
	
	/**
	 * Received a new popup or a new number of popups
	 * @param popupCount total count of popups
	 * @param popupType type of popup
	 */
	public void onPopupCount(int popupCount, GaltaFenAgent.PopupType popupType) {
		
	}
	
	/**
	 * On error while consuming the library
	 * @param error description of error
	 */
	public abstract boolean onError(Error error);
}
