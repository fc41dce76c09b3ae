#!/bin/sh
# Stand-in for the Supermicro CMM: ipmi_sim answering IPMI 2.0 on ADDRESS:623 (user admin, password secret).
# Usage: start-cmm.sh ADDRESS (port 623 needs root).
set -e
address=${1:?usage: start-cmm.sh ADDRESS}
dir=$(mktemp -d)
mkdir "$dir/state"
cat > "$dir/lan.conf" <<CONF
name "cmm"
set_working_mc 0x20
startlan 1
  addr $address 623
  priv_limit admin
  allowed_auths_admin none md2 md5 straight
  guid 3a7c2b10c1d511efb5a70025902a7c01
endlan
user 2 true "admin" "secret" admin 10 none md2 md5 straight
CONF
exec ipmi_sim -c "$dir/lan.conf" -f "$(dirname "$0")/cmm.emu" -s "$dir/state" -n
