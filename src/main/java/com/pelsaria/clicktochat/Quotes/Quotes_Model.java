package com.pelsaria.clicktochat.Quotes;

/** A quote document; the Memes screen only names this type, and no member of it is used. */
public class Quotes_Model {
}
