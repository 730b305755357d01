package com.syneno.account

/**
 * View helper of the account page; the page keeps one for its lifetime.
 */
class MyAccountHelper
